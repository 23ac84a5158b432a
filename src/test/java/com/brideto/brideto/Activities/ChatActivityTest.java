package com.brideto.brideto.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.DisplayImagePreview.ContactDetailActivity;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;

import app.auth.phone.ReplyFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The chat screen as ContactsAdapter opens it, the app as 15550000001 and the peer 15550000002 on Prosody. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest {

    private static final String PEER = "15550000002@xmpp.example";
    /**
     * Static: the peer logs in once for the whole class and closes after it, while the app logs in
     * again for each test.
     */
    private static Peer peer;
    private AbstractXMPPConnection app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        app = Host.login("15550000001");
        // Presence is shared only once, with the app connection of the first test.
        if (peer == null) {
            peer = Peer.login("15550000002");
            peer.sharePresenceWith(app);
        }
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // status() and column() find rows by their text, so rows from earlier tests would match.
        resolver.delete(MyContentProviders.conversationUri, null, null);   // the database outlives a test
        // The peer is an app user named Bob, the same name open() passes.
        Host.addAppUser("15550000002", "Bob");
    }

    @AfterClass
    public static void closePeer() {
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void hiReachesThePeerAndItsRowTurnsReceived() throws Exception {
        ChatActivity chat = open();
        type(chat, "hi");

        // The peer first sees a bodiless composing chat state and only then the message; the two
        // waits follow that order.
        assertNotNull(peer.nextMessage(m -> m.getBody() == null && m.getExtension(ChatStateExtension.NAMESPACE) != null
                && ((ChatStateExtension) m.getExtension(ChatStateExtension.NAMESPACE)).getChatState() == ChatState.composing, 10_000));
        Message got = peer.nextMessage(m -> m.getBody() != null, 10_000);
        assertNotNull(got);
        // Outgoing text is "ccc" followed by JSON that holds the message.
        assertEquals("ccc{\"message\":\"hi\"}", got.getBody());
        assertTrue(Host.await(() -> "received".equals(status("hi")), 10_000));
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        // Exactly one row, because setUp emptied the conversation table.
        assertTrue(Host.await(() -> list.getChildCount() == 1, 5_000));
    }

    @Test
    public void peerTextShowsAndThePeerIsToldItWasRead() throws Exception {
        ChatActivity chat = open();
        // A unique stanza id, since the read marker is checked for it.
        String id = "p" + System.nanoTime();
        peer.send(APP, id, "ccc{\"message\":\"hello\"}");

        assertTrue(Host.await(() -> find(chat.findViewById(R.id.chat_recycler_view), "hello") != null, 10_000));
        // The read marker names the id of the message that was read.
        Message read = peer.nextMessage(m -> m.getExtension("read", "urn:xmpp:read") != null, 10_000);
        assertNotNull(read);
        assertTrue(read.getExtension("read", "urn:xmpp:read").toXML(null).toString().contains(id));
        assertTrue(Host.await(() -> "read".equals(status("hello")), 5_000));
    }

    @Test
    public void replyCarriesTheQuotedIdAndShowsAsAReplyRow() throws Exception {
        ChatActivity chat = open();
        String id = "p" + System.nanoTime();
        peer.send(APP, id, "ccc{\"message\":\"lunch?\"}");
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        assertTrue(Host.await(() -> find(list, "lunch?") != null, 10_000));

        // Reply has to be chosen, and ReplyFragment attached, before typing, or the text goes out
        // without a replyId.
        longPress(list, row(list, find(list, "lunch?")));
        assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_chat_reply));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.getFragmentManager().findFragmentById(R.id.chat_reply_container) instanceof ReplyFragment);
        type(chat, "sure");

        Message got = peer.nextMessage(m -> m.getBody() != null, 10_000);
        // The JSON has replyId before message.
        assertEquals("ccc{\"replyId\":\"" + id + "\",\"message\":\"sure\"}", got.getBody());
        assertTrue(Host.await(() -> find(list, "sure") != null
                && list.getChildViewHolder(row(list, find(list, "sure"))).getItemViewType() == 25, 5_000));
    }

    @Test
    public void peerReplyToALinkShowsAsATextReplyRow() throws Exception {
        ChatActivity chat = open();
        String link = "k" + System.nanoTime();
        peer.send(APP, link, "lik,https://cdn.example/none");
        // The reply quotes the link's stanza id, yet it shows as a text reply row.
        peer.send(APP, "r" + System.nanoTime(), "ccc{\"replyId\":\"" + link + "\",\"message\":\"seen it\"}");
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        assertTrue(Host.await(() -> find(list, "seen it") != null
                && list.getChildViewHolder(row(list, find(list, "seen it"))).getItemViewType() == 26, 10_000));
    }

    @Test
    public void peerTypingShowsTypingUntilItPauses() throws Exception {
        ChatActivity chat = open();
        peer.connection.sendStanza(chatState(ChatState.composing));
        // The subtitle ends in the single ellipsis character, not three dots.
        assertTrue(Host.await(() -> "typing…".equals(String.valueOf(chat.getSupportActionBar().getSubtitle())), 10_000));
        peer.connection.sendStanza(chatState(ChatState.paused));
        // A paused state is enough to clear the subtitle.
        assertTrue(Host.await(() -> !"typing…".equals(String.valueOf(chat.getSupportActionBar().getSubtitle())), 10_000));
    }

    @Test
    public void peerCardAndLocationShowTheNameNumberAndMap() throws Exception {
        ChatActivity chat = open();
        peer.send(APP, "c" + System.nanoTime(), "con{\"conname\":\"Ann Lee\",\"firstname\":\"Ann\",\"lastname\":\"Lee\","
                + "\"phonearray\":[{\"number\":\"+1 555 0100\",\"type\":\"Mobile\"}],\"emailarray\":[]}");
        peer.send(APP, "l" + System.nanoTime(), "LocHome: (12.5,77.6)");
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);

        assertTrue(Host.await(() -> find(list, "Ann Lee") != null && find(list, "+1 555 0100") != null, 10_000));
        // The card must open with ACTION_VIEW; then starting ContactDetailActivity with it proves
        // it launches.
        row(list, find(list, "Ann Lee")).findViewById(R.id.card).performClick();
        Intent card = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, card.getAction());
        Robolectric.buildActivity(ContactDetailActivity.class, card).setup();   // a card without an action would throw
        assertTrue(Host.await(() -> {
            ImageView map = list.findViewById(R.id.img_mappreview);
            return map != null && map.getDrawable() instanceof BitmapDrawable;
        }, 15_000));
        Bitmap map = ((BitmapDrawable) ((ImageView) list.findViewById(R.id.img_mappreview)).getDrawable()).getBitmap();
        // Alpha is masked off, so only the RGB of the centre pixel is compared.
        assertEquals(0xEA4335, map.getPixel(map.getWidth() / 2, map.getHeight() / 2) & 0xFFFFFF);   // the stand-in's marker
    }

    @Test
    public void pickedPhoneContactReachesThePeerAsACard() throws Exception {
        // Registered under the contacts authority, so the picked contact URI is answered by
        // PhoneContacts.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        ChatActivity chat = open();
        chat.findViewById(R.id.chat_attach_button).performClick();
        PopupMenu attach = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly, as a tap on the item would.
        shadowOf(attach).getOnMenuItemClickListener().onMenuItemClick(attach.getMenu().findItem(R.id.attach_contact));
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Contact 7 is the only id PhoneContacts returns rows for.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));

        // After the pick, the chat starts ContactDetailActivity for a result; that result is then
        // fed back to the chat as the confirmation to send.
        ShadowActivity.IntentForResult send = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, send.intent.getAction());
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, send.intent).setup().get();
        detail.findViewById(R.id.fab_send_contact).performClick();
        shadowOf(chat).receiveResult(send.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());

        Message got = peer.nextMessage(m -> m.getBody() != null, 10_000);
        assertTrue(got.getBody().startsWith("con{"));
        // substring(3) drops the "con" prefix before the JSON is parsed.
        JSONObject json = new JSONObject(got.getBody().substring(3));
        assertEquals("Ann Lee", json.getString("conname"));
        assertEquals("+1 555 0100", json.getJSONArray("phonearray").getJSONObject(0).getString("number"));
        assertEquals("ann@example.org", json.getJSONArray("emailarray").getJSONObject(0).getString("email"));
    }

    @Test
    public void linkToAServedPageStoresItsTitle() throws Exception {
        // Uploaded first, so the link points at a page the server serves.
        String url = uploadDocument("page.html", "<html><head><title>Chat test page</title></head><body>hi</body></html>");
        peer.send(APP, "k" + System.nanoTime(), "lik," + url);
        open();
        // The row is found by message = url, so a link row stores the bare URL as its message.
        assertTrue(Host.await(() -> "Chat test page".equals(column(url, "link_title")), 15_000));
    }

    @Test
    public void blockHidesTheComposerAndUnblockBringsItBack() throws Exception {
        ChatActivity chat = open();
        assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_chat_block));
        try {
            assertTrue(Host.await(() -> chat.findViewById(R.id.chat_blocked_content).getVisibility() == View.VISIBLE
                    && chat.findViewById(R.id.chat_composer).getVisibility() == View.GONE, 10_000));
        } finally {
            assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_chat_unblock));
            assertTrue(Host.await(() -> chat.findViewById(R.id.chat_composer).getVisibility() == View.VISIBLE, 10_000));
        }
    }

    @Test
    public void muteDoneOnTheOfferedDurationMutesTheContactForAnHour() throws Exception {
        ChatActivity chat = open();
        assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_chat_mute));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor row = resolver.query(MyContentProviders.rosterUri, null, "jabber_id=?", new String[]{PEER}, null)) {
            assertTrue(row.moveToFirst());
            // is_muted holds the end time in epoch milliseconds as a string; 59 min leaves room
            // for time spent since the click.
            assertTrue(Long.parseLong(row.getString(row.getColumnIndex("is_muted"))) > System.currentTimeMillis() + 59 * 60_000);
        }
    }

    @Test
    public void everyMessageToAnOfflineContactWithATokenPushes() throws Exception {
        String token = "token-" + System.nanoTime();
        ContentValues contact = new ContentValues();
        contact.put("number", "15550000003");
        contact.put("name", "Carol");
        contact.put("jabber_id", "15550000003@xmpp.example");
        contact.put("back_color", token);   // no presence_state: never seen online
        // Deleted, then inserted, so reruns keep exactly one row for this number.
        resolver.delete(MyContentProviders.rosterUri, "number=?", new String[]{"15550000003"});
        resolver.insert(MyContentProviders.rosterUri, contact);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("com.heypickcup.Activities.chatActivity.remoteuser", "15550000003@xmpp.example");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        for (String text : new String[]{"one", "two", "three"}) {
            type(chat, text);
        }
        // One push per message, so three, not one for the whole conversation.
        assertTrue(Host.await(() -> pushesTo(token) == 3, 15_000));
    }

    private ChatActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("com.heypickcup.Activities.chatActivity.remoteuser", PEER);
        intent.putExtra(ChatActivity.USERNAME_EXTRA, "Bob");
        intent.putExtra("profilepic", (String) null);
        intent.putExtra("blocked_state", "0");
        intent.putExtra("mute_until", "0");
        intent.putExtra("mute_index", "0");
        intent.putExtra("com.hey.heypickup.Activities.chatActivity.initiator", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Lets 100 ms of posted setup work run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return chat;
    }

    private static void type(ChatActivity chat, String text) {
        EditText input = chat.findViewById(R.id.chat_message_input);
        input.setText(text);
        chat.findViewById(R.id.chat_send_button).performClick();
    }

    private String status(String message) {
        try (Cursor c = resolver.query(MyContentProviders.conversationUri, null, "message=?", new String[]{message}, null)) {
            // Null until the row exists, so waiting callers keep polling.
            return c.moveToFirst() ? c.getString(c.getColumnIndex("delivery_status")) : null;
        }
    }

    private static final String APP = "15550000001@xmpp.example";

    private static Message chatState(ChatState state) throws Exception {
        Message message = new Message(JidCreate.from(APP), Message.Type.chat);
        message.addExtension(new ChatStateExtension(state));
        return message;
    }

    /** The view under root that shows this text, or null. */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list's row that holds the view. */
    private static View row(RecyclerView list, View view) {
        // The view must lie inside the list; the loop climbs until it reaches the list's direct
        // child.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Holds a finger on the row as long as a long press takes. */
    private static void longPress(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper is moved on 100 ms past the long-press timeout, so the long click fires
        // before ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stand-in for the phone's contacts: contact 7, Ann Lee, one mobile number and one e-mail address. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor data = new MatrixCursor(new String[]{"mimetype", "display_name", "data1", "data2", "data3", "data4", "data5", "data6"});
            // selectionArgs[0] is taken as the contact id; any other id gets an empty cursor.
            if ("7".equals(selectionArgs[0])) {
                data.addRow(new Object[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Ann Lee", "Ann Lee", "Ann", "Lee", null, null, null});
                // data2 holds the type: 2 is Phone.TYPE_MOBILE, and on the e-mail row below 1 is
                // Email.TYPE_HOME.
                data.addRow(new Object[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "Ann Lee", "+1 555 0100", 2, null, null, null, null});
                data.addRow(new Object[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "Ann Lee", "ann@example.org", 1, null, null, null, null});
            }
            return data;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Uploads a file to the backend stand-in as the app's documents are; returns the URL it is served at. */
    private static String uploadDocument(String name, String content) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("https://mm1.messenger.example/webpath1/documents.php").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=xyz");
        try (OutputStream out = post.getOutputStream()) {
            // The file goes in the multipart field "file_contents", with boundary xyz as the
            // header declares.
            out.write(("--xyz\r\nContent-Disposition: form-data; name=\"file_contents\"; filename=\"" + name
                    + "\"\r\nContent-Type: text/html\r\n\r\n" + content + "\r\n--xyz--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = post.getInputStream()) {
            // The reply body is the URL, possibly quoted, so it is trimmed and its quotes are
            // removed.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().replace("\"", "");
        }
    }

    private String column(String message, String column) {
        try (Cursor c = resolver.query(MyContentProviders.conversationUri, null, "message=?", new String[]{message}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    /** The pushes to this token that the backend stand-in logged (/fcm/send). */
    private static long pushesTo(String token) {
        try {
            // The log is read again on each call, so a polling wait sees new pushes.
            return Files.readAllLines(Paths.get("target/servers/backend.log")).stream()
                    .filter(line -> line.startsWith("[fcm] push to [" + token + "]")).count();
        } catch (IOException e) {
            // −1 never equals an expected count, so a missing log makes the wait time out instead
            // of throwing.
            return -1;
        }
    }
}
