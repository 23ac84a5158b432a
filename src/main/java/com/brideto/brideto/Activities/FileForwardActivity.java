/*
 * Lets the user pick one or more roster contacts and sends them content that was shared into the
 * app, either one stream, several streams or text, or content handed over for forwarding. onCreate
 * reads the launching intent's action and type. It then runs a collector that turns each accepted
 * Uri into a ChatInfo carrying a local path or text and a type key. When resolving a path throws,
 * an AsyncTask copies the content into app storage and adds its ChatInfo later. Each Uri is
 * counted in attachmentUris as soon as it is accepted, but attachments grows only when its
 * ChatInfo is ready, so the send button waits until the two sizes match. Sending fans out per
 * selected contact, through MediaSender for media or through sendTextMessage and sendLinkMessage.
 * Those two store a conversation row, deliver an XMPP stanza and then record sent or unsent status
 * on that row.
 */
package com.brideto.brideto.Activities;

import android.app.LoaderManager;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.R;
import app.editor.base.BaseActivity;

import app.lib.common.adapter.ContactAdapter;
import app.constants.MessageStatus;
import com.brideto.brideto.CustomCameraSample.RecyclerItemClickListener;
import app.chat.media.MediaSender;
import app.storage2.StorageDirs;
import app.model.ChatInfo;
import app.model.RosterEntry;
import app.prefs.AppPreferences;
import app.gallery.util.AppUtils;
import app.gallery.util.FileNameFactory;
import app.gallery.util.FileUtils;
import app.chat2.XmppConnectionManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.stringprep.XmppStringprepException;

public class FileForwardActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView.LayoutManager contactsLayoutManager;
    private LinearLayoutManager selectedLayoutManager;
    private RecyclerView contactsRecycler, selectedRecycler;
    ImageView backArrow;
    /**
     * contactList holds every row read by loadContacts. selectedContacts holds the same
     * RosterEntry objects the user tapped, so a change to an entry's selected flag is seen through
     * both lists and by both adapters.
     */
    private ArrayList<RosterEntry> contactList, selectedContacts;
    /**
     * Counts each shared Uri accepted so far, including ones still being copied in the background;
     * the send button compares its size with attachments.
     */
    ArrayList<Uri> attachmentUris;
    /**
     * One ChatInfo per attachment that is ready to send. Its message holds a file path or the text
     * itself, and its messageKey holds the type prefix that sendAttachment branches on.
     */
    ArrayList<ChatInfo> attachments;
    private ContactAdapter contactAdapter;
    private MaterialSearchView searchView;
    private Toolbar toolbar;
    /**
     * Action of the launching intent. It selects the title, the collector run in onCreate and what
     * the send button does.
     */
    private String action;
    private String mimeType;
    public static final String TAG = FileForwardActivity.class.getSimpleName();
    /**
     * Created lazily by refreshSelectedList on the first selection change.
     */
    private ContactSelectionAdapter selectedAdapter;
    /**
     * Kept so the collectors and forwardSharedContent can read its extras after onCreate returns.
     */
    private Intent intent;

    /**
     * Back unwinds in stages: an open search is closed with the full list restored, otherwise a
     * non-empty selection is cleared, and only when neither applies does the activity close.
     */
    @Override
    public void onBackPressed() {
        // The query is cleared on every back press, before the search state is checked.
        searchView.setQuery("", true);
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
            contactAdapter.filter("");
        } else if (selectedContacts.size() > 0) {
            // Flags are reset before the list is cleared because contactList shares these objects
            // and its adapter draws selection from the flag.
            Iterator<RosterEntry> iterator = selectedContacts.iterator();
            while (iterator.hasNext()) {
                RosterEntry contact = iterator.next();
                contact.selected = false;
            }
            contactAdapter.notifyDataSetChanged();
            selectedContacts.clear();
            // The strip adapter reads selectedContacts directly, so it must be told the list is
            // now empty.
            refreshSelectedList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order in this method matters: the lists must exist before the collectors run, and
        // contacts must be loaded before the adapter is built over contactList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_forward);
        searchView = findViewById(R.id.search_view);
        toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        toolbar.setTitleTextColor(getApplicationContext().getResources().getColor(R.color.bluish_theme));
        Drawable upArrow = getApplicationContext().getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.bluish_theme), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);


        // The launching intent must carry an action, because equals is called on it directly here
        // and in the send handler.
        intent = getIntent();
        action = intent.getAction();


        // Sharing and forwarding get different titles; any other action keeps the layout's default
        // title.
        if (action.equals(Intent.ACTION_SEND) ||
                action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            getActionBar().setTitle("Send to...");
        } else if (action.equals(Intent.ACTION_MAIN)) {
            getActionBar().setTitle("Forward to...");
        }


        // The toolbar arrow finishes at once, skipping the staged clearing that onBackPressed
        // does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contactsRecycler = findViewById(R.id.rv_frwd_cntct);
        backArrow = findViewById(R.id.leftArrow);
        selectedRecycler = findViewById(R.id.rv_selected_contact);
        // Selected contacts appear as a horizontal strip above the full contact list.
        selectedLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedRecycler.setLayoutManager(selectedLayoutManager);
        contactsLayoutManager = new LinearLayoutManager(this);
        contactsRecycler.setLayoutManager(contactsLayoutManager);
        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.layout_animation_left_to_right);
        contactsRecycler.setLayoutAnimation(layoutAnimationController);
        // These lists must exist before the collectors below run, since the collectors and the
        // load tasks append to them.
        contactList = new ArrayList<>();
        attachmentUris = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        attachments = new ArrayList<>();
        // A single share and a forward both go through collectAttachmentByType, which branches on
        // action again. Several streams go through collectSendMultiple.
        if (action.equals(Intent.ACTION_SEND)) {
            mimeType = intent.getType();
            // For a single share, whatever the collector accepts is sent later from attachments by
            // the send button.
            collectAttachmentByType(mimeType, intent);
        } else if (action.equals(Intent.ACTION_MAIN)) {
            mimeType = intent.getType();
            collectAttachmentByType(mimeType, intent);
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            mimeType = intent.getType();
            collectSendMultiple(mimeType, intent);
        }


        // Fills contactList synchronously from the provider, so the adapter created next already
        // sees every contact.
        loadContacts();
        contactAdapter = new ContactAdapter(getApplicationContext(), contactList);
        contactsRecycler.setAdapter(contactAdapter);


        // Send button. Its behaviour depends on the action, and shares are held back until every
        // attachment is ready.
        FloatingActionButton fab = findViewById(R.id.fab_frwad_contact);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (action.equals(Intent.ACTION_SEND)) {
                    // Equal sizes mean every accepted Uri has produced its ChatInfo, including
                    // those from background copies. For example, two Uris where one path resolved
                    // and one is still copying give 1 against 2, so only the toast is shown.
                    if (attachments.size() == attachmentUris.size()) {
                        for (ChatInfo chatInfo : attachments) {
                            sendAttachment(chatInfo.messageKey, chatInfo);
                        }
                        // With exactly one recipient, that contact's chat is opened directly, and
                        // the contact's fields are passed along as extras.
                        if (selectedContacts.size() == 1) {
                            Intent chatIntent = new Intent(HeyPickupApplication.getInstance(), ChatActivity.class);
                            chatIntent.putExtra("com.heypickcup.Activities.chatActivity.remoteuser", selectedContacts.get(0).getJid());
                            chatIntent.putExtra(ChatActivity.USERNAME_EXTRA, selectedContacts.get(0).getName());
                            chatIntent.putExtra("profilepic", selectedContacts.get(0).getProfilePic());
                            chatIntent.putExtra("blocked_state", selectedContacts.get(0).getBlocked());
                            chatIntent.putExtra("mute_until", selectedContacts.get(0).getMuteUntil());
                            chatIntent.putExtra("mute_index", selectedContacts.get(0).getMuteIndex());
                            chatIntent.putExtra("com.hey.heypickup.Activities.chatActivity.initiator", true);
                            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(chatIntent);
                            finish();
                        } else {
                            // With zero or several recipients, the result is reported to the
                            // caller instead of opening a chat.
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Wait files loading... ", Toast.LENGTH_SHORT).show();
                    }
                } else if (action.equals(Intent.ACTION_MAIN)) {
                    // Forwarded content is read from intent extras at send time, so no loading
                    // wait applies here.
                    forwardSharedContent();
                    setResult(RESULT_OK);
                    finish();
                } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                    // Several streams use the same readiness check, but always return to the
                    // caller instead of opening a chat.
                    if (attachments.size() == attachmentUris.size()) {
                        for (ChatInfo chatInfo : attachments) {
                            sendAttachment(chatInfo.messageKey, chatInfo);
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Wait files loading... ", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });


        // Tapping a contact toggles its selection, updates that row and refreshes the strip of
        // selected names.
        contactsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The arrow and the strip become visible on the first tap and stay visible even if
                // the selection later empties.
                backArrow.setVisibility(View.VISIBLE);
                selectedRecycler.setVisibility(View.VISIBLE);
                if (contactList.get(position).selected) {
                    contactList.get(position).selected = false;
                    // ArrayList.remove(Object) drops the first element equal to this entry.
                    selectedContacts.remove(contactList.get(position));
                    contactAdapter.notifyItemChanged(position);
                } else {
                    contactList.get(position).selected = true;
                    selectedContacts.add(contactList.get(position));
                    contactAdapter.notifyItemChanged(position);
                }
                // The strip is refreshed after every toggle because its adapter has no copy of its
                // own.
                refreshSelectedList();
            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_forward, menu);
        MenuItem item = menu.findItem(R.id.menu_fcontact_search);
        // Binding the menu item lets that toolbar action open the search view.
        searchView.setMenuItem(item);
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewClosed() {
                // Closing search restores the unfiltered contact list.
                contactAdapter.filter("");
            }

            @Override
            public void onSearchViewShown() {
            }
        });
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                Log.e(TAG, query);
                // Blank or whitespace-only queries leave the current filter in place; the list is
                // reset only by closing search or by back.
                if (query != null && query.trim().length() > 0) {
                    contactAdapter.filter(query);
                }
                // Returning false lets the search view carry on with its own handling of the
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning true consumes the submit, so nothing further happens on enter.
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes by type prefix, and mimeType must be non-null. Image and video are collected only for
     * ACTION_SEND, and the audio and application collectors check the action themselves.
     * text/x-vcard is tested before other text types, and a type that matches no prefix collects
     * nothing. For example, text/plain shared with ACTION_SEND reaches collectTextAttachment.
     */
    public void collectAttachmentByType(String mimeType, Intent data) {
        if (mimeType.startsWith("image/")) {
            if (action.equals(Intent.ACTION_SEND)) {
                collectImageAttachment(mimeType, data);
            }

        } else if (mimeType.startsWith("audio/")) {
            collectAudioAttachment(mimeType, data);
        } else if (mimeType.startsWith("video")) {
            if (action.equals(Intent.ACTION_SEND)) {
                collectVideoAttachment(mimeType, data);
            }
        } else if (mimeType.startsWith("text/")) {
            if (mimeType.startsWith("text/x-vcard")) {
                collectVcardAttachment();
            } else if (action.equals(Intent.ACTION_MAIN)) {
                checkTextExtra(data);
            } else {
                collectTextAttachment(data);
            }
        } else if (mimeType.startsWith("application/")) {
            collectApplicationAttachment(mimeType, data);
        }

    }

    /**
     * Uris served by this app's own provider or pointing into its data directory are skipped, so
     * nothing is counted for them.
     */
    void collectImageAttachment(String mimeType, Intent data) {
        Uri imageUri = data.getParcelableExtra(Intent.EXTRA_STREAM);
        if (isAppPrivateUri(imageUri)) {
            return;
        }
        // The Uri is counted before resolving its path, so an item handed to a background copy is
        // already included in the readiness count.
        attachmentUris.add(imageUri);
        try {
            String imagePath = FileUtils.getFilePath(getApplicationContext(), imageUri);
            // A resolved path inside the app's data directory undoes the count, which keeps
            // attachmentUris and attachments in step.
            if (isAppPrivatePath(imagePath)) {
                attachmentUris.remove(imageUri);
            } else if (imagePath != null) {
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.message = imagePath;
                // The key image/ routes this item to image upload in sendAttachment.
                chatInfo.messageKey = "image/";
                attachments.add(chatInfo);
            }
        } catch (Exception e) {
            // Any failure to resolve a file path falls back to copying the content in the
            // background; the ChatInfo then arrives in the task's onPostExecute.
            startLoadTask(mimeType, imageUri);
        }
    }

    /**
     * Runs only for ACTION_SEND. It follows the same count-then-resolve steps as the image
     * collector and falls back to a background copy in the same way.
     */
    void collectAudioAttachment(String mimeType, Intent data) {
        if (action.equals(Intent.ACTION_SEND)) {
            Uri audioUri = data.getParcelableExtra(Intent.EXTRA_STREAM);
            if (isAppPrivateUri(audioUri)) {
                return;
            }
            attachmentUris.add(audioUri);
            try {
                String audioPath = FileUtils.getFilePath(getApplicationContext(), audioUri);
                if (isAppPrivatePath(audioPath)) {
                    attachmentUris.remove(audioUri);
                } else if (audioPath != null) {
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.message = audioPath;
                    chatInfo.messageKey = "audio/";
                    attachments.add(chatInfo);
                }
            } catch (Exception e) {
                startLoadTask(mimeType, audioUri);
            }
        }
    }

    /**
     * Reads the stream from the intent field rather than from the data parameter; onCreate passes
     * that same intent, so the two agree.
     */
    void collectVideoAttachment(String mimeType, Intent data) {
        Uri videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (isAppPrivateUri(videoUri)) {
            return;
        }
        attachmentUris.add(videoUri);
        try {
            String videoPath = FileUtils.getFilePath(getApplicationContext(), videoUri);
            if (isAppPrivatePath(videoPath)) {
                attachmentUris.remove(videoUri);
            } else if (videoPath != null) {
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.message = videoPath;
                // The key video has no slash, matching the video prefix tests in sendAttachment
                // and startLoadTask.
                chatInfo.messageKey = "video";
                attachments.add(chatInfo);
            }
        } catch (Exception e) {
            startLoadTask(mimeType, videoUri);
        }
    }

    /**
     * For ACTION_SEND it takes the Uri of the first ClipData item, so the intent must carry
     * ClipData with at least one item. A contact card is always parsed in the background, and it
     * is counted here before parsing starts.
     */
    void collectVcardAttachment() {
        if (action.equals(Intent.ACTION_SEND)) {
            ClipData clipData = intent.getClipData();
            Uri uri = clipData.getItemAt(0).getUri();
            if (isAppPrivateUri(uri)) {
                return;
            }
            attachmentUris.add(uri);
            new VcardLoadTask().execute(uri);
        }
    }

    /**
     * Only the ACTION_SEND branch collects anything. It follows the same count-then-resolve steps
     * as the image collector, applied to the stream extra.
     */
    void collectApplicationAttachment(String mimeType, Intent data) {
        if (action.equals(Intent.ACTION_MAIN)) {
            data.getStringExtra("application/");
        } else if (action.equals(Intent.ACTION_SEND)) {
            String url = String.valueOf(data.getParcelableExtra(Intent.EXTRA_STREAM));
            if (isAppPrivateUri(Uri.parse(url))) {
                return;
            }
            // Logs the display name. resolveFileName needs a Uri with a scheme, since it calls
            // equals on the scheme.
            Log.e("Filename", resolveFileName(Uri.parse(url)));
            attachmentUris.add(Uri.parse(url));
            try {
                String filePath = FileUtils.getFilePath(getApplicationContext(), Uri.parse(url));
                if (isAppPrivatePath(filePath)) {
                    // Uri.parse of the same string gives an equal Uri, so remove finds the entry
                    // added above.
                    attachmentUris.remove(Uri.parse(url));
                } else if (filePath != null) {
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.message = filePath;
                    chatInfo.messageKey = "application/";
                    attachments.add(chatInfo);
                }
            } catch (Exception e) {
                startLoadTask(mimeType, Uri.parse(url));
            }
        }
    }

    /**
     * The text itself is the attachment, so it is ready at once. The parsed Uri is added only so
     * the two list sizes stay equal. Without EXTRA_TEXT nothing is added to either list.
     */
    void collectTextAttachment(Intent data) {
        String text = data.getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            attachmentUris.add(Uri.parse(text));
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.messageKey = "text/";
            chatInfo.message = text;
            attachments.add(chatInfo);
        }
    }

    /**
     * Sends forwarded content to each selected contact. The content comes from intent extras keyed
     * by type strings rather than from attachments. Branch order matters: text/x-vcard and
     * text/html are tested before plain text, and text/lat_lng is kept out of the plain text
     * branch. For example, text/lat_lng reaches sendLocationMessage, and text/plain reaches
     * sendTextMessage.
     */
    public void forwardSharedContent() {
        if (mimeType.startsWith("image/")) {
            ChatInfo chatinfo = new ChatInfo();
            // The ChatInfo carries only the path read from the extra; the same object is passed
            // for every recipient.
            chatinfo.message = intent.getStringExtra("image/");
            for (int i = 0; i < selectedContacts.size(); i++) {
                MediaSender.getInstance().startImageUpload(getApplicationContext(), chatinfo, AppPreferences.getInstance().getUserId(), selectedContacts.get(i).getJid());
            }

        } else if (mimeType.startsWith("video")) {
            ChatInfo chatinfo = new ChatInfo();
            chatinfo.message = intent.getStringExtra("video");
            chatinfo.isStarred = true;
            for (int i = 0; i < selectedContacts.size(); i++) {
                MediaSender.getInstance().handleVideo(getApplicationContext(), chatinfo, AppPreferences.getInstance().getUserId(), selectedContacts.get(i).getJid());
            }

        } else if (mimeType.startsWith("audio/")) {
            String audioPath = intent.getStringExtra("audio/");
            for (int i = 0; i < selectedContacts.size(); i++) {
                MediaSender.getInstance().sendAudioFile(getApplicationContext(), AppPreferences.getInstance().getUserId(), selectedContacts.get(i).getJid(), audioPath);
            }
        } else if (mimeType.startsWith("text/x-vcard")) {
            String vcard = intent.getStringExtra("text/x-vcard");
            for (int i = 0; i < selectedContacts.size(); i++) {
                MediaSender.getInstance().sendContactMessage(getApplicationContext(), XmppConnectionManager.getInstance(), vcard, AppPreferences.getInstance().getUserId(), selectedContacts.get(i).getJid());
            }
        } else if (mimeType.startsWith("text/html")) {
            // The HTML branch goes through sendLinkMessage, which sends nothing when the extra is
            // not a bare web address.
            String url = intent.getStringExtra("text/html");

            for (int i = 0; i < selectedContacts.size(); i++) {
                sendLinkMessage(url, selectedContacts.get(i).getJid());
            }
        } else if (mimeType.startsWith("text/") && !mimeType.startsWith("text/lat_lng")) {
            String textmessage = intent.getStringExtra("text/");
            for (int i = 0; i < selectedContacts.size(); i++) {
                sendTextMessage(textmessage, selectedContacts.get(i).getJid());
            }
        } else if (mimeType.startsWith("text/lat_lng")) {
            String latLng = intent.getStringExtra("text/lat_lng");
            for (int i = 0; i < selectedContacts.size(); i++) {
                MediaSender.getInstance().sendLocationMessage(getApplicationContext(), XmppConnectionManager.getInstance(), AppPreferences.getInstance().getUserId(), selectedContacts.get(i).getJid(), latLng);
            }
        } else if (mimeType.startsWith("application/")) {
            String doc = intent.getStringExtra("application/");
            for (int i = 0; i < selectedContacts.size(); i++) {
                MediaSender.getInstance().sendDocument(getApplicationContext(), AppPreferences.getInstance().getUserId(), selectedContacts.get(i).getJid(), doc);
            }
        }

    }

    /**
     * mimeType is the ChatInfo's messageKey. After a multiple share it is the resolver's full
     * type, such as image/jpeg, which still matches these prefixes. A type matching no branch is
     * sent to nobody.
     */
    public void sendAttachment(String mimeType, ChatInfo chatInfo) {
        if (mimeType.startsWith("image/")) {
            for (int i = 0; i < selectedContacts.size(); i++) {
                MediaSender.getInstance().startImageUpload(getApplicationContext(), chatInfo, AppPreferences.getInstance().getUserId(), selectedContacts.get(i).getJid());
            }

        } else if (mimeType.startsWith("video")) {
            for (int i = 0; i < selectedContacts.size(); i++) {
                MediaSender.getInstance().handleVideo(getApplicationContext(), chatInfo, AppPreferences.getInstance().getUserId(), selectedContacts.get(i).getJid());
            }

        } else if (mimeType.startsWith("audio/")) {
            for (int i = 0; i < selectedContacts.size(); i++) {
                MediaSender.getInstance().sendAudioFile(getApplicationContext(), AppPreferences.getInstance().getUserId(), selectedContacts.get(i).getJid(), chatInfo.message);
            }
        } else if (mimeType.startsWith("text/")) {
            // A contact card's message is the JSON built by buildVcardJson, sent as a contact
            // message.
            if (mimeType.startsWith("text/x-vcard")) {
                for (int i = 0; i < selectedContacts.size(); i++) {
                    MediaSender.getInstance().sendContactMessage(getApplicationContext(), XmppConnectionManager.getInstance(), chatInfo.message, AppPreferences.getInstance().getUserId(), selectedContacts.get(i).getJid());
                }
            } else {
                String message = chatInfo.message;
                for (int i = 0; i < selectedContacts.size(); i++) {
                    // matches() needs the whole text to be a web address. A bare address is sent
                    // as a link, while a sentence that merely contains one is sent as plain text.
                    if (Patterns.WEB_URL.matcher(message).matches()) {
                        sendLinkMessage(message, selectedContacts.get(i).getJid());
                    } else {
                        sendTextMessage(message, selectedContacts.get(i).getJid());
                    }
                }

            }
        } else if (mimeType.startsWith("application/")) {
            // The document's path goes to MediaSender once per recipient.
            for (int i = 0; i < selectedContacts.size(); i++) {
                MediaSender.getInstance().sendDocument(getApplicationContext(), AppPreferences.getInstance().getUserId(), selectedContacts.get(i).getJid(), chatInfo.message);
            }

        }

    }

    /**
     * Stores the text as a conversation row first, then delivers it, then records on that row
     * whether delivery succeeded. The stanza body is a fixed marker followed by the JSON from
     * buildReplyJson.
     */
    public void sendTextMessage(String messagebody, String recievername) {
        ContentValues values = new ContentValues();
        Message deliveryMessage = null;
        try {
            // With a null reply id the JSON holds only the message, as traced in buildReplyJson.
            deliveryMessage = buildDeliveryMessage("ccc" + buildReplyJson(null, messagebody), recievername);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // addTo requests a delivery receipt and returns the stanza id, which is stored with the
        // row as delivery_s_id.
        String messageId = DeliveryReceiptRequest.addTo(deliveryMessage);
        values.put("delivery_s_id", messageId);
        values.put("message", messagebody);
        values.put("sender_id", AppPreferences.getInstance().getUserId());
        values.put("receiver_id", recievername);
        values.put("remote_user_id", recievername);
        // The stored time is the current time shifted by the hour and minute values kept in
        // preferences.
        values.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentTime(), AppPreferences.getInstance().getPreference("changehours"), AppPreferences.getInstance().getPreference("changemin")));
        values.put("date_stamp", AppUtils.getCurrentDate());
        values.put("mimetype", "message");
        // insert returns the new row's Uri, and its id is what the status update below targets.
        Uri mssgrow = getContentResolver().insert(MyContentProviders.conversationUri, values);
        // The boolean returned by deliverMessage chooses between the sent and unsent status.
        if (XmppConnectionManager.deliverMessage(recievername, deliveryMessage)) {

            updateDeliveryStatus(ContentUris.parseId(mssgrow), MessageStatus.sentStatus);
        } else {
            updateDeliveryStatus(ContentUris.parseId(mssgrow), MessageStatus.unsentStatus);
        }
    }

    /**
     * Only text that is wholly a web address is stored and sent; any other text is ignored with no
     * row written. Unlike plain text, the body is a different fixed marker followed by the raw
     * address, with no JSON. A toast is shown once per recipient.
     */
    public void sendLinkMessage(String messagebody, String recievername) {
        if (Patterns.WEB_URL.matcher(messagebody).matches()) {

            ContentValues values = new ContentValues();
            Message deliveryMessage = buildDeliveryMessage("lik" + messagebody, recievername);
            String messageId = DeliveryReceiptRequest.addTo(deliveryMessage);
            values.put("delivery_s_id", messageId);
            values.put("message", messagebody);
            values.put("remote_user_id", recievername);
            values.put("sender_id", AppPreferences.getInstance().getUserId());
            values.put("receiver_id", recievername);
            values.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentTime(), AppPreferences.getInstance().getPreference("changehours"), AppPreferences.getInstance().getPreference("changemin")));
            values.put("date_stamp", AppUtils.getCurrentDate());
            values.put("mimetype", "link");
            // As in sendTextMessage, the new row's id is used for the status update once delivery
            // is attempted.
            Uri mssgrow = getContentResolver().insert(MyContentProviders.conversationUri, values);
            if (XmppConnectionManager.deliverMessage(recievername, deliveryMessage)) {
                updateDeliveryStatus(ContentUris.parseId(mssgrow), MessageStatus.sentStatus);
            } else {
                updateDeliveryStatus(ContentUris.parseId(mssgrow), MessageStatus.unsentStatus);
            }
            Toast.makeText(getBaseContext(), "url message", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Each stream is checked and resolved on its own, and each ChatInfo is keyed by that stream's
     * own type, so a mixed share routes every item separately when sent.
     */
    public void collectSendMultiple(String mimeType, Intent data) {
        ArrayList<Uri> streamUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Replaces the list created in onCreate, so only this share's Uris are counted.
        attachmentUris = new ArrayList<>();
        for (Uri streamUri : streamUris) {
            if (isAppPrivateUri(streamUri)) {
                continue;
            }
            attachmentUris.add(streamUri);
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(streamUri));
            // The type comes from the resolver for each item rather than from the share as a
            // whole.
            String type = contentResolver.getType(streamUri);
            // A file Uri has no provider to name its type; the share's own type stands for it.
            if (type == null) type = mimeType;
            Log.d("file type", type);
            try {
                String filePath = FileUtils.getFilePath(getApplicationContext(), streamUri);
                if (isAppPrivatePath(filePath)) {
                    attachmentUris.remove(streamUri);
                } else if (filePath != null) {
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.message = filePath;
                    chatInfo.messageKey = type;
                    attachments.add(chatInfo);
                }
            } catch (Exception e) {
                // The background copy is chosen by this item's type; a type startLoadTask does not
                // handle starts no task.
                startLoadTask(type, streamUri);
            }
        }

    }


    /**
     * Returns true for a file Uri under the app's data directory, or a content Uri whose authority
     * resolves to a provider in this package. A null Uri, any other scheme and unknown authorities
     * give false.
     */
    private boolean isAppPrivateUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            return isAppPrivatePath(uri.getPath());
        }
        if ("content".equals(scheme) && uri.getAuthority() != null) {
            ProviderInfo info = getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
            return info != null && getPackageName().equals(info.packageName);
        }
        return false;
    }

    /**
     * Canonical paths resolve links and dot segments, so a path that reaches the data directory
     * indirectly is still caught. Appending the separator stops a sibling directory from matching
     * on prefix alone: with a data directory ending in /app, a path under /app2 is not treated as
     * private.
     */
    private boolean isAppPrivatePath(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If a path cannot be made canonical it is treated as private, so the item is
            // rejected.
            return true;
        }
    }

    void checkTextExtra(Intent data) {
        if (data.getStringExtra("text/") == null) {
            data.getStringExtra("text/html");
        }
    }

    /**
     * Picks the copying task by type prefix. Text and any other types start none. The image task
     * holds the activity through a weak reference, while the other tasks are inner classes.
     */
    public void startLoadTask(String mimeType, Uri uri) {
        if (mimeType.startsWith("image/")) {
            new ImageLoadTask(this).execute(uri);
        } else if (mimeType.startsWith("video")) {
            new VideoLoadTask().execute(uri);
        } else if (mimeType.startsWith("audio/")) {
            new AudioLoadTask().execute(uri);
        } else if (mimeType.startsWith("application/")) {
            new AttachmentLoadTask().execute(uri);
        }
    }

    /**
     * Decodes the shared stream into a Bitmap and saves it through saveBitmap, keying the result
     * image/. It is static and reaches the activity only through activityRef.
     */
    private static class ImageLoadTask extends AsyncTask<Uri, Void, ChatInfo> {

        private final WeakReference<FileForwardActivity> activityRef;

        public ImageLoadTask(final FileForwardActivity activity) {
            this.activityRef = new WeakReference<FileForwardActivity>(activity);
        }

        protected ChatInfo doInBackground(Uri... params) {
            ChatInfo chatInfo = new ChatInfo();
            try {
                // Runs on a worker thread and reads from the content resolver of the activity held
                // by the reference.
                Bitmap bitmap = BitmapFactory.decodeStream(activityRef.get().getContentResolver().openInputStream(params[0]));
                chatInfo.message = activityRef.get().saveBitmap(bitmap);
            } catch (FileNotFoundException e) {
                Log.d("Stream exception", e.getMessage());
                // A toast must be shown from the UI thread, so it is posted from the worker. The
                // activity is then finished with RESULT_OK.
                activityRef.get().runOnUiThread(() -> Toast.makeText(activityRef.get().getApplicationContext(), "Failed to load attachment", Toast.LENGTH_SHORT).show());
                activityRef.get().setResult(RESULT_OK);
                activityRef.get().finish();

            }
            chatInfo.messageKey = "image/";
            return chatInfo;
        }

        /**
         * onPostExecute runs on the UI thread, so attachments is only ever appended to from that
         * thread.
         */
        protected void onPostExecute(ChatInfo chatInfo) {
            activityRef.get().attachments.add(chatInfo);
        }
    }


    /**
     * Reads the whole stream into memory, writes it out as an audio file through saveAudioBytes,
     * and keys the result audio/. A missing stream shows a toast and finishes the activity.
     */
    public class AudioLoadTask extends AsyncTask<Uri, Void, ChatInfo> {

        protected ChatInfo doInBackground(Uri... params) {
            ChatInfo chatInfo = new ChatInfo();
            try {
                InputStream inputStream = getContentResolver().openInputStream(params[0]);
                try {
                    byte[] byteArray = readBytes(inputStream);
                    chatInfo.message = saveAudioBytes(byteArray);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                Log.d("Stream exception", e.getMessage());
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Failed to load attachment", Toast.LENGTH_SHORT).show());
                setResult(RESULT_OK);
                finish();
            }
            chatInfo.messageKey = "audio/";
            return chatInfo;
        }

        /**
         * Appending on the UI thread raises attachments toward attachmentUris, which unblocks the
         * send button.
         */
        protected void onPostExecute(ChatInfo chatInfo) {
            attachments.add(chatInfo);
        }
    }

    /**
     * Same steps as AudioLoadTask, but the bytes go through saveVideoBytes and the key is video.
     */
    public class VideoLoadTask extends AsyncTask<Uri, Void, ChatInfo> {

        protected ChatInfo doInBackground(Uri... params) {
            ChatInfo chatInfo = new ChatInfo();
            try {
                InputStream inputStream = getContentResolver().openInputStream(params[0]);
                try {
                    byte[] byteArray = readBytes(inputStream);
                    chatInfo.message = saveVideoBytes(byteArray);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                Log.d("Stream exception", e.getMessage());
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Failed to load attachment", Toast.LENGTH_SHORT).show());
                setResult(RESULT_OK);
                finish();
            }
            chatInfo.messageKey = "video";
            return chatInfo;
        }

        protected void onPostExecute(ChatInfo chatInfo) {
            attachments.add(chatInfo);
        }
    }

    /**
     * Like the other copies, but the file extension comes from the resolver's type through
     * MimeTypeMap, for example application/pdf becomes pdf. The bytes go through saveDocumentBytes
     * and the key is application/.
     */
    public class AttachmentLoadTask extends AsyncTask<Uri, Void, ChatInfo> {

        protected ChatInfo doInBackground(Uri... params) {
            ChatInfo chatInfo = new ChatInfo();
            try {
                ContentResolver contentResolver = getApplicationContext().getContentResolver();
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String extension = mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(params[0]));
                InputStream inputStream = getContentResolver().openInputStream(params[0]);
                try {
                    byte[] byteArray = readBytes(inputStream);
                    chatInfo.message = saveDocumentBytes(byteArray, extension);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                Log.d("Stream exception", e.getMessage());
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Failed to load attachment", Toast.LENGTH_SHORT).show());
                setResult(RESULT_OK);
                finish();
            }
            chatInfo.messageKey = "application/";
            return chatInfo;
        }

        protected void onPostExecute(ChatInfo chatInfo) {
            attachments.add(chatInfo);
        }
    }



    /*
     *
        Vcard Attachment Loader
     *
     * */


    public class VcardLoadTask extends AsyncTask<Uri, Void, ChatInfo> {

        /**
         * Reads the card as text, splits it into lines and turns it into JSON with buildVcardJson,
         * keyed text/x-vcard. A failure to open the stream finishes the activity and returns an
         * empty ChatInfo early.
         */
        protected ChatInfo doInBackground(Uri... params) {
            ChatInfo chatInfo = new ChatInfo();
            String vcfData = null;
            try {
                InputStream inputStream = getContentResolver().openInputStream(params[0]);
                try {
                    vcfData = readStream(inputStream);
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            } catch (IOException ioe) {
                Log.d("Stream exception", ioe.getMessage());
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Failed to load attachment", Toast.LENGTH_SHORT).show());
                setResult(RESULT_OK);
                finish();
                // Returning here skips parsing, so no split is attempted after the activity is
                // finishing.
                return chatInfo;
            }

            // Splitting on the system line separator undoes the joining done in readStream, so
            // each vCard property comes back as its own line.
            String[] lines = vcfData.split(System.getProperty("line.separator"));
            String message = null;
            try {
                message = buildVcardJson(lines);
            } catch (JSONException ioe) {
                ioe.printStackTrace();
            }
            chatInfo.message = message;
            chatInfo.messageKey = "text/x-vcard";
            return chatInfo;
        }

        protected void onPostExecute(ChatInfo chatInfo) {
            attachments.add(chatInfo);
        }
    }

    /**
     * Copies each row of the joined provider query into a RosterEntry, starting it unselected, and
     * closes the cursor once every row has been read.
     */
    public void loadContacts() {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(MyContentProviders.joinAllUri, null, null, null, null);
        while (cursor.moveToNext()) {
            RosterEntry rosterData = new RosterEntry();
            rosterData.setName(cursor.getString(cursor.getColumnIndex("name")));
            rosterData.setJid(cursor.getString(cursor.getColumnIndex("jabber_id")));
            rosterData.setPhoneNumber(cursor.getString(cursor.getColumnIndex("number")));
            rosterData.setProfilePic(cursor.getString(cursor.getColumnIndex("profile_pic")));
            rosterData.setBlocked(cursor.getString(cursor.getColumnIndex("blocked")));
            rosterData.setMutedId(cursor.getString(cursor.getColumnIndex("muted_id")));
            rosterData.setMuted(cursor.getString(cursor.getColumnIndex("is_muted")));
            rosterData.selected = false;
            contactList.add(rosterData);
        }
        cursor.close();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * JSONObject.put with a null value removes the key, so buildReplyJson(null, "hi") gives
     * {"message":"hi"}.
     */
    public String buildReplyJson(String replyid, String message) throws JSONException {
        JSONObject jso = new JSONObject();
        jso.put("replyId", replyid);
        jso.put("message", message);
        return jso.toString();

    }


    /**
     * Builds a chat stanza from the user id to the receiver, carrying a DeliveryReceipt extension
     * tied to the stanza's own id. If either id fails JID preparation, the error is only logged
     * and the partly filled message is still returned.
     */
    public Message buildDeliveryMessage(String data, String receiverId) {
        Message message = new Message();
        try {
            message.setFrom(org.jxmpp.jid.impl.JidCreate.from(AppPreferences.getInstance().getUserId()));
            message.setTo(org.jxmpp.jid.impl.JidCreate.from(receiverId));
            message.setBody(data);
            message.setType(Message.Type.chat);
            message.addExtension(new DeliveryReceipt(message.getStanzaId()));
        } catch (XmppStringprepException xse) {
            xse.printStackTrace();
        }

        return message;
    }

    /**
     * The first call creates the adapter and attaches it to the strip; later calls only notify it,
     * since it reads selectedContacts directly.
     */
    public void refreshSelectedList() {
        if (selectedAdapter == null) {
            selectedAdapter = new ContactSelectionAdapter();
            selectedRecycler.setAdapter(selectedAdapter);
        } else {
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a name from the factory's video name plus a random token and .mp4, under the external
     * video directory. The path is returned even when opening or writing the file fails.
     */
    public String saveVideoBytes(byte[] videoData) {
        String mFileName = FileNameFactory.createReceivedVideoFileName() + AppUtils.generateRandomToken();


        String fileName = mFileName + ".mp4";
        String path = StorageDirs.externalDirectory("heypickup/media/video") + File.separator + fileName;

        File destination = new File(path);
        try {
            // The stream opens in append mode, so the random token in the name is what keeps each
            // copy in a file of its own.
            FileOutputStream fos = new FileOutputStream(destination, true);
            fos.write(videoData);
            fos.flush();
            fos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return path;
    }

    /**
     * Names the file from createDocFileName and the given extension, with no random token, under
     * the external documents directory. The path is returned whatever the write's outcome.
     */
    public String saveDocumentBytes(byte[] documentData, String extension) {
        String mFileName = FileNameFactory.createDocFileName();
        String fileName = mFileName + "." + extension;
        String path = StorageDirs.externalDirectory("heypickup/media/heypickup Documents") + File.separator + fileName;
        File destination = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(destination, true);
            fos.write(documentData);
            fos.flush();
            fos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return path;
    }

    /**
     * Same steps as saveVideoBytes, with the audio name factory, .mp3 and the audio directory.
     */
    public String saveAudioBytes(byte[] audioData) {
        String mFileName = FileNameFactory.createAudioFileName() + AppUtils.generateRandomToken();


        String fileName = mFileName + ".mp3";
        String path = StorageDirs.externalDirectory("heypickup/media/heypickup Audio") + File.separator + fileName;
        File destination = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(destination, true);
            fos.write(audioData);
            fos.flush();
            fos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return path;
    }

    /**
     * Compresses the decoded bitmap at quality 100 into a new file under the sent images
     * directory. The name is built from the factory name plus a random token, and the path is
     * returned whatever the write's outcome.
     */
    public String saveBitmap(Bitmap bitmap) {
        String mFileName = FileNameFactory.createReceivedVideoFileName() + AppUtils.generateRandomToken();


        String fileName = mFileName + ".JPEG";
        String path = StorageDirs.externalDirectory("heypickup/media/heypickup images/sent") + File.separator + fileName;
        File destination = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(destination, true);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return path;
    }

    /**
     * Joins the lines with the system separator and adds none after the last one, so lines A and B
     * become A, separator, B.
     */
    private String readStream(InputStream is) throws IOException {
        final String sep = System.getProperty("line.separator");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder out = new StringBuilder();
        boolean firstLine = true;
        for (String line = br.readLine(); line != null; line = br.readLine()) {
            out.append(firstLine ? "" : sep).append(line);
            firstLine = false;
        }
        return out.toString();
    }

    /** Reads the stream to its end; available() only estimates, and a read may return less. */
    private byte[] readBytes(InputStream is) throws IOException {
        // Copies the stream in 8 KiB chunks until read returns -1. A 20000-byte stream is read as
        // 8192, 8192 and 3616 bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count = is.read(buffer); count != -1; count = is.read(buffer)) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Targets the single conversation row whose id was taken from the insert Uri.
     */
    public void updateDeliveryStatus(Long rowId, String status) {
        ContentValues values = new ContentValues();
        values.put("delivery_status", status);
        getContentResolver().update(MyContentProviders.conversationUri, values, "id=" + rowId, null);
    }

    /**
     * Maps vCard lines to JSON: N parts, FN, and each TEL; and EMAIL; line. Other lines are
     * ignored. The phone and email arrays are always present, even when empty.
     */
    private String buildVcardJson(String[] lines) throws JSONException {
        JSONObject jso = new JSONObject();
        JSONArray phonearray = new JSONArray();
        JSONArray emailarray = new JSONArray();
        for (String str : lines) {
            String newstring = null;
            if (str.startsWith("N:")) {
                newstring = str.substring(2);
                // split drops trailing empty strings, so N:Doe;John;;; gives two parts and sets
                // only lastname and firstname. More than five parts sets no name fields.
                String[] splitedstring = newstring.split(";");
                int splitedlength = splitedstring.length;
                try {
                    if (splitedlength == 1) {
                        jso.put("lastname", splitedstring[0]);
                    } else if (splitedlength == 2) {
                        jso.put("lastname", splitedstring[0]);
                        jso.put("firstname", splitedstring[1]);
                    } else if (splitedlength == 3) {
                        jso.put("lastname", splitedstring[0]);
                        jso.put("firstname", splitedstring[1]);
                        jso.put("middlename", splitedstring[2]);
                    } else if (splitedlength == 4) {
                        jso.put("lastname", splitedstring[0]);
                        jso.put("firstname", splitedstring[1]);
                        jso.put("middlename", splitedstring[2]);
                        jso.put("namesuffix", splitedstring[3]);
                    } else if (splitedlength == 5) {
                        jso.put("lastname", splitedstring[0]);
                        jso.put("firstname", splitedstring[1]);
                        jso.put("middlename", splitedstring[2]);
                        jso.put("namesuffix", splitedstring[3]);
                        jso.put("nameprefix", splitedstring[4]);
                    }
                } catch (JSONException jse) {
                    jse.printStackTrace();
                }
            } else if (str.startsWith("FN:")) {
                // For FN the text after the colon is copied, and a backslash directly before a
                // semicolon is dropped, so A\;B becomes A;B.
                newstring = str.substring(3);
                StringBuilder sbr = new StringBuilder();
                char[] cincoming = newstring.toCharArray();
                for (int i = 0; i < cincoming.length; i++) {
                    if (cincoming[i] == '\\') {
                        // an escaping backslash before ';' is dropped
                        if (cincoming[i + 1] != ';') {
                            sbr.append(cincoming[i]);
                        }
                    } else {
                        sbr.append(cincoming[i]);
                    }
                }
                jso.put("conname", sbr.toString());
            } else if (str.startsWith("TEL;")) {
                JSONObject phoneObj = new JSONObject();
                // TEL;CELL:123 becomes CELL:123 after the prefix. Splitting on the colon then
                // gives type CELL and number 123. A TEL line without a semicolon after TEL is not
                // matched.
                newstring = str.substring(4);
                String[] phonestring = newstring.split("\\:");
                phoneObj.put("number", phonestring[1]);
                phoneObj.put("type", phonestring[0]);
                phonearray.put(phoneObj);
            } else if (str.startsWith("EMAIL;")) {
                JSONObject emailObj = new JSONObject();
                // EMAIL lines are read the same way: the part before the colon becomes emailtype
                // and the part after it becomes email.
                newstring = str.substring(6);
                String[] emailstring = newstring.split("\\:");
                emailObj.put("email", emailstring[1]);
                emailObj.put("emailtype", emailstring[0]);
                emailarray.put(emailObj);
            }

        }
        jso.put("phonearray", phonearray);
        jso.put("emailarray", emailarray);
        return jso.toString();
    }

    /**
     * For a content Uri the provider's display name is tried first. Otherwise the name falls back
     * to the last path segment, so /files/report.pdf gives report.pdf, and a path with no slash is
     * returned whole.
     */
    public String resolveFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }


    /**
     * Shows the names in selectedContacts. It keeps no list of its own, so it must be notified
     * after every change to that list, which refreshSelectedList does.
     */
    public class ContactSelectionAdapter extends RecyclerView.Adapter<ContactSelectionAdapter.SelectedContactHolder> {


        @Override
        public void onBindViewHolder(SelectedContactHolder holder, int position) {

            if (selectedContacts.get(position).getName().length() > 4) {
                holder.label.setText(selectedContacts.get(position).getName());
            } else {
                holder.label.setText(selectedContacts.get(position).getName());
            }

        }

        @Override
        public int getItemCount() {
            return selectedContacts.size();
        }

        @Override
        public SelectedContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, since RecyclerView adds the item view itself.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_contact, parent, false);
            return new SelectedContactHolder(rootView);
        }

        /**
         * Holds the label that shows one selected contact's name.
         */
        public class SelectedContactHolder extends RecyclerView.ViewHolder {
            private TextView label;

            public SelectedContactHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.txt_fwd_selected_contact);
            }
        }
    }


}
