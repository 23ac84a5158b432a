/*
 * Shows the user's contacts' status updates grouped by sender, and lets the user post a new image
 * or video status. A framework CursorLoader over the statuses roster provider feeds
 * onLoadFinished. There each roster row becomes a StatusGroup, that sender's unexpired entries are
 * queried to mark the group recent or viewed, and the groups are ordered as a self header, a
 * recent section and a viewed section before StatusAdapter gets them. Adapter clicks open the
 * system image or video picker. onActivityResult sends picked images to an editor and picked
 * videos to a trimmer; each returns a file path that is checked against free disk space and passed
 * to MediaSender for upload.
 */
package com.brideto.brideto.Webrtc.Fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.Activities.MainMenuActivity;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.ImageFilters.Filter_Utils.Image_Sender;
import com.brideto.brideto.R;
import com.brideto.brideto.Webrtc.Activity.SetActivity;
import com.brideto.brideto.Webrtc.Activity.StatusEditorActivity;
import com.brideto.brideto.Webrtc.Activity.TrimmerActivity;
import app.gallery.util.FileUtils;

import app.model.ChatInfo;
import app.model.RosterContact;
import app.model.StatusEntry;
import app.model.StatusGroup;
import app.constants.MessageStatus;
import app.auth.phone.EnoughSpaceDialog;
import app.gallery.util.AppUtils;
import app.chat.media.MediaSender;
import app.ui.calls.StatusAdapter;
import app.listener.OnStatusClickListener;
import app.prefs.AppPreferences;

import java.io.File;
import java.util.ArrayList;

import org.webrtc.ContextUtils;

/**
 * Fragment to display all the status updates which is updated by the user and
 * Contacts sharing status .
 */
public class StatusFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,OnStatusClickListener {

    public static final String TAG = StatusFragment.class.getSimpleName();
    /**
     * The same id is passed to initLoader and checked in onLoadFinished, so cursors from loaders
     * with any other id are ignored.
     */
    public static int LOADER_ID = 19;
    private StatusAdapter statusAdapter;
    private MaterialSearchView searchView;
    private RecyclerView statusRecycler;
    /**
     * Replaced on every load with the ordered list that was last handed to the adapter.
     */
    ArrayList<StatusGroup> statusList;
    Toolbar toolbar;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * The most recent cursor delivered by the loader; it is assigned in onLoadFinished before
     * buildStatuses iterates it.
     */
    public Cursor cursor;
    LinearLayout noStatusLayout;
    private AppPreferences session;

    public StatusFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!= null){
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
        // Keeps this fragment instance across configuration changes, so fields such as statusList
        // and the adapter survive when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // No projection, selection or sort order, so every row and column of statusesRosterUri is
        // returned; buildStatuses and createContact depend on columns such as sender_id being
        // present.
        return new CursorLoader(requireContext(), MyContentProviders.statusesRosterUri,
                null, null, null, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // remove the existing toolbar menu items
        menu.clear();
        // inflate custom menu for search implementations
        getActivity().getMenuInflater().inflate(R.menu.menu_chatscreen, menu);
        // Uses the framework action bar; when the host activity has none, the null check skips
        // these calls.
        ActionBar actionbar = getActivity().getActionBar();
        if (actionbar != null) {
            actionbar.setHomeButtonEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayShowHomeEnabled(false);
        }
        // toolbar is looked up in onCreateView without a null check, so the host activity layout
        // must contain R.id.toolbar before the menu is built.
        toolbar.setTitle("Chatterbox");
        MenuItem item = menu.findItem(R.id.menu_chat_search);
        // The search view belongs to the activity layout; when it is absent the search menu item
        // is left without a search view attached.
        if (searchView != null){
            // attach the search view to the search menu item
            searchView.setMenuItem(item);
            // now listening to the search view being shown and closed
            searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
                @Override
                public void onSearchViewShown() {
                    // The main toolbar is hidden while the search view is open and shown again
                    // when it closes, so the two never overlap.
                    MainMenuActivity.hideToolbar();
                }

                @Override
                public void onSearchViewClosed() {
                    MainMenuActivity.showToolbar();
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_status_update,container,false);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would
        // never be invoked.
        setHasOptionsMenu(true);// need to display menu
        statusList = new ArrayList<>();
        // initializing views
        toolbar = getActivity().findViewById(R.id.toolbar);
        searchView = getActivity().findViewById(R.id.search_view);
        statusRecycler = view.findViewById(R.id.mainCategoriesRecycler);
        // One span in vertical orientation makes the staggered grid behave as a single-column
        // list.
        layoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        statusRecycler.setItemAnimator(new DefaultItemAnimator());
        statusRecycler.setLayoutManager(layoutManager);
        // The adapter starts empty; onLoadFinished later replaces its contents through
        // updateStatuses.
        statusAdapter = new StatusAdapter(new ArrayList<StatusGroup>(),getActivity());
        statusRecycler.setAdapter(statusAdapter);
        statusAdapter.setOnStatusClickListener(this);
        // start loading the statuses
        getActivity().getLoaderManager().initLoader(LOADER_ID, null, StatusFragment.this);
        session = AppPreferences.getInstance();
        noStatusLayout = view.findViewById(R.id.noStatusLayout);
        String profilePic = session.getString("profile_pic");
        // Update Adapter
        if (statusAdapter.getItemCount() > 1) {// if status is not 0
            // hide no status layout
            noStatusLayout.setVisibility(View.GONE);

        } else if (statusAdapter.getItemCount() == 1) {// show no status
            // display default layout
            noStatusLayout.setVisibility(View.VISIBLE);

        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG,"Loader destroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle presses on the action bar menu items
        switch (item.getItemId()) {
            // Only the settings item is handled here; every item, handled or not, still returns
            // the superclass result.
            case R.id.menu_chat_setting:
                startActivity(new Intent(HeyPickupApplication.getInstance(), SetActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any context that does not implement OnStatusInteractionListener throws at
        // once, so every host activity must declare that interface.
        if (context instanceof OnStatusInteractionListener) {
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * */
    public interface OnStatusInteractionListener {
    }
    /**
     * A null cursor leaves the list untouched. An empty cursor yields only the self placeholder
     * from createPlaceholderStatusList. Any rows go through buildStatuses; for example, 3 roster
     * rows produce a self header plus the other senders' groups under their section headers.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ID) {
            cursor = data;
            if (cursor != null) {
                Log.e(TAG, "Statuses Count" + data.getCount());
                if (data.getCount() > 0) {
                    statusList = buildStatuses(data);
                    if (statusList != null && statusAdapter != null) {
                        statusAdapter.updateStatuses(statusList);
                    }
                } else {
                    Log.e(TAG, "No Status Found");
                    // only the self placeholder is shown
                    statusList = createPlaceholderStatusList();
                    if (statusList != null && statusAdapter != null) {
                        statusAdapter.updateStatuses(statusList);
                    }
                }
            }
        }
    }

    /**
     * Builds one StatusGroup per roster row, keyed by sender_id, which also decides in
     * createContact whether a full contact or just the own id is stored.
     */
    private ArrayList<StatusGroup> buildStatuses(Cursor cursor) {
        ArrayList<StatusGroup> statusGroupList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
                StatusGroup statusGroup = new StatusGroup();
                statusGroup.setRoster(createContact(cursor, senderId));
                statusGroupList.add(statusGroup);
            } while (cursor.moveToNext());
        }
        // Must run before the add methods, because it sets the subtitle ("viewed" or
        // "recent_update") that they test; before this call the groups have no subtitle.
        markStatusesViewed(statusGroupList);
        ArrayList<StatusGroup> finalized = new ArrayList<>();
        // The order of these calls fixes the screen order: the self header first, then recent
        // updates, then viewed updates.
        if (statusGroupList.size() > 0) {
            // we have something
            addSelfStatuses(finalized, statusGroupList);
            addRecentStatuses(finalized, statusGroupList);
            addViewedStatuses(finalized, statusGroupList);

        }
        return finalized;
    }
    //Add statuses of the self user under the self placeholder.
    private void addSelfStatuses(ArrayList<StatusGroup> finalized, ArrayList<StatusGroup> statuses) {
        StatusGroup holderStatus = new StatusGroup();
        holderStatus.setTitle("self_statuses");
        for (StatusGroup statusGroup : statuses) {
            if (statusGroup.getRoster().getPhoneNumber().equalsIgnoreCase(AppPreferences.getInstance().getUserId())) {
                holderStatus.setStatuses(statusGroup.getStatuses());
            }
        }
        finalized.add(holderStatus);
    }
    //Add viewed statuses of the contacts.
    public void addViewedStatuses(ArrayList<StatusGroup> finalized, ArrayList<StatusGroup> statuses) {
        boolean added = false, otherFriends = false;
        for (StatusGroup status : statuses) {
            if (status.getSubtitle().equalsIgnoreCase("viewed")) {
                String userName = status.getRoster().getPhoneNumber();
                if (!userName.equalsIgnoreCase(AppPreferences.getInstance().getUserId())) {
                    // there is definitely other friends

                    // noinspection ConstantConditions
                    otherFriends = true;
                }
                if (!added && otherFriends) {
                    // lets add the "VIEWED UPDATES" placeholder
                    StatusGroup holderStatus = new StatusGroup();
                    holderStatus.setTitle("viewed_tag");
                    finalized.add(holderStatus);
                    added = true;

                }
                if (!status.getRoster().getPhoneNumber().equalsIgnoreCase(AppPreferences.getInstance().getUserId())) {
                    // only other friend's statuses should be shown
                    finalized.add(status);
                }
            }
        }
    }
    /**
     * Mirrors addViewedStatuses for groups marked "recent_update". For [A(recent), self(recent)]
     * the result gains recent_tag, A; the user's own group is never listed here because
     * addSelfStatuses already holds its statuses.
     */
    private void addRecentStatuses(ArrayList<StatusGroup> finalized, ArrayList<StatusGroup> statuses) {
        boolean added = false, otherFriends = false;
        for (StatusGroup status : statuses) {
            if (!status.getSubtitle().equalsIgnoreCase("viewed")) {
                // recent update
                String userName = status.getRoster().getPhoneNumber();
                if (!userName.equalsIgnoreCase(AppPreferences.getInstance().getUserId())) {
                    // there is definitely other friends

                    // noinspection ConstantConditions
                    otherFriends = true;
                }
                if (!added && otherFriends) {
                    // lets add the "RECENT UPDATES" placeholder
                    StatusGroup holderStatus = new StatusGroup();
                    holderStatus.setTitle("recent_tag");
                    finalized.add(holderStatus);
                    added = true;
                }
                if (!status.getRoster().getPhoneNumber().equalsIgnoreCase(AppPreferences.getInstance().getUserId())) {
                    // only other friend's statuses should be shown
                    finalized.add(status);
                }
            }
        }
    }
    /**
     * Request code 1212 routes the picked image to StatusEditorActivity in onActivityResult.
     */
    public void launchImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Status Image"), 1212);
    }
    //launches the video picker for a status
    private void launchVideoPicker() {
        // Request code 1313 routes the picked video to the trimmer in onActivityResult.
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Status Video"), 1313);
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    /**
     * Request codes chain together: 1212 goes to the editor, which returns under 17; 1313 goes to
     * the trimmer, which returns under 1; 1252 either goes to Image_Sender, which returns under
     * 17, or uploads directly. Results that are not RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "Status OnActivtiyCalled" + requestCode );
        if (resultCode == Activity.RESULT_OK) {
            // Expects a "selectedimages" ArrayList of ChatInfo in the extras; data and its action
            // must be non-null, because the action is compared with equals.
            if (requestCode == 1252) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    ArrayList<ChatInfo> selectedImages= (ArrayList<ChatInfo>) bundle.getSerializable("selectedimages");
                    // The filter action sends the same selection to Image_Sender under request 17,
                    // so the filtered image comes back through the 17 branch as "status_image".
                    if (data.getAction().equals("ACTION_FILTER")){
                        Intent intent=new Intent(requireActivity(),Image_Sender.class);
                        bundle.putSerializable("selectedimages",selectedImages);
                        intent.putExtras(bundle);
                        intent.putExtra("shareto","Status");
                        startActivityForResult(intent,17);
                    } else {
                        // Only the first selected item is sent, and its isVideo flag chooses
                        // between the video path and the image upload.
                        if (selectedImages.size() > 0) {
                            if (selectedImages.get(0).isVideo) {
                                ChatInfo imageInfo=selectedImages.get(0);
                                // Sending the selected video
                                if (hasEnoughDiskSpace(imageInfo.filePath)) {
                                    MediaSender.getInstance()
                                            .handleStatusVideo(ContextUtils.getApplicationContext(),
                                                    selectedImages.get(0), AppPreferences.getInstance().getUserId(), "dummy@chatterbox.example");
                                }
                            } else {
                                // Sending the selected image
                                if (hasEnoughDiskSpace(selectedImages.get(0).filePath)) {
                                    if (hasEnoughDiskSpace(selectedImages.get(0).filePath)) {
                                        MediaSender.getInstance()
                                                .startImageStatusUpload(ContextUtils.getApplicationContext(),
                                                        selectedImages.get(0), AppPreferences.getInstance().getUserId());
                                    }
                                }
                            }
                        }
                    }

                }
            } else if (requestCode == 1212) {
                // The picked image Uri is passed to StatusEditorActivity as data with an image
                // MIME type; the edited result returns under request 17.
                Uri selectedUri = data.getData();
                com.yalantis.ucrop.util.FileUtils.getPath(getContext(), selectedUri);
                Intent intent = new Intent(getActivity(), StatusEditorActivity.class);
                intent.setDataAndType(selectedUri, "image/*");
                startActivityForResult(intent, 17);

            }else if (requestCode== 17){
                // Expects the editor's output path under "status_image"; the path is carried to
                // MediaSender in ChatInfo.message, not filePath.
                String imagePath=data.getStringExtra("status_image");
                Log.e(TAG, "TempFilter Img: " + imagePath);
                if (hasEnoughDiskSpace(imagePath)) {
                    ChatInfo imageInfo = new ChatInfo();
                    imageInfo.message = imagePath;
                    MediaSender.getInstance()
                            .startImageStatusUpload(ContextUtils.getApplicationContext(),
                                    imageInfo, AppPreferences.getInstance().getUserId());

                }
            } else if (requestCode == 1313) {
                // A pick without a data Uri shows a toast instead of opening the trimmer.
                Uri selectedVideoUri = data.getData();
                if (selectedVideoUri != null) {
                    openTrimmer(selectedVideoUri);
                } else {
                    Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_selected_video, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1) {
                if (data == null) {
                    return;
                } else {
                    // The trimmer's output path is read from "status_video" and, like the image
                    // branch, wrapped in ChatInfo.message for MediaSender.
                    String trimmedPath = data.getStringExtra("status_video");
                    Log.e(TAG, "Trimed Video : " + trimmedPath);
                    if (hasEnoughDiskSpace(trimmedPath)) {
                        ChatInfo videoInfo = new ChatInfo();
                        videoInfo.message = trimmedPath;
                        MediaSender.getInstance()
                                .handleStatusVideo(ContextUtils.getApplicationContext(),
                                        videoInfo, AppPreferences.getInstance().getUserId(),"dummy@chatterbox.example");

                    }
                }
            }
        }
    }
    /**
     * For the own sender id only the phone number is set, which is the value addSelfStatuses and
     * the add methods compare against; other senders get the full roster columns.
     */
    private RosterContact createContact(Cursor cursor, String senderId) {
        RosterContact contactInfo = new RosterContact();
        if (!senderId.equalsIgnoreCase(getSelfUserId())) {
            // normal user
            // get other info
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String jabberId = cursor.getString(cursor.getColumnIndex("jabber_id"));
            String profilePic = cursor.getString(cursor.getColumnIndex("profile_pic"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String presenceState = cursor.getString(cursor.getColumnIndex("presence_state"));
            String blocked = cursor.getString(cursor.getColumnIndex("blocked"));
            String muted = cursor.getString(cursor.getColumnIndex("is_muted"));
            // The appuser column counts as true only when it is non-null and equals "1" ignoring
            // case; null or any other value gives false.
            boolean isAppUser = (cursor.getString(this.cursor.getColumnIndex("appuser")) != null)
                    && cursor.getString(this.cursor.getColumnIndex("appuser")).equalsIgnoreCase("1");
            // fill contact
            contactInfo.setPresenceCode(id);
            contactInfo.setDisplayName(name);
            contactInfo.setBlockedFlag(isAppUser);
            contactInfo.setPhoneNumber(jabberId);
            contactInfo.setProfilePic(profilePic);
            contactInfo.setStatusText(blocked);
            contactInfo.setNote(number);
            contactInfo.setAvatarUrl(presenceState);
            contactInfo.setBackColor(muted);

        } else {
            contactInfo.setPhoneNumber(senderId);
        }
        return contactInfo;
    }

    private String getSelfUserId() {
        return AppPreferences.getInstance().getUserId();
    }
    /**
     * Used when the roster cursor is empty, so the list still shows one "self_statuses" entry
     * whose roster carries the own user id.
     */
    private ArrayList<StatusGroup> createPlaceholderStatusList() {
        ArrayList<StatusGroup> finalized = new ArrayList<>();
        StatusGroup placeholderEntry = new StatusGroup();
        RosterContact contactInfo = new RosterContact();
        contactInfo.setPhoneNumber(AppPreferences.getInstance().getUserId());
        placeholderEntry.setRoster(contactInfo);
        placeholderEntry.setTitle("self_statuses");
        finalized.add(placeholderEntry);
        return finalized;
    }
    private void showStorageWarning() {
        EnoughSpaceDialog spaceDialog=new EnoughSpaceDialog();
    }

    @Override
    public void onImageClick(int position) {
        // The position is ignored; any image click opens the image picker.
        launchImagePicker();
    }

    @Override
    public void onImageAdd(int position) {
        // The position is ignored; any add click opens the video picker.
        launchVideoPicker();
    }
    // Here checking free space in Disk before sending media files
    private boolean hasEnoughDiskSpace(String imagePath) {
        File file = new File(imagePath);
        long imageFileSize = file.length();
        // check for the disk space
        if (ChatActivity.getFreeDiskSpace() > imageFileSize) {
            // enough space available
            return true;
        } else {
            Log.e("Message Error", "No Disk Space for Message");
            showStorageWarning();
            return false;
        }
    }

    //launches the video trimmer for the selected video
    private void openTrimmer(Uri selectedVideoUri) {
        // The trimmer result returns under request code 1, handled in onActivityResult.
        Intent intent = new Intent(getActivity(), TrimmerActivity.class);
        // FileUtils converts the content Uri to a file path, since the trimmer takes a path rather
        // than a Uri.
        intent.putExtra("EXTRA_VIDEO_PATH", FileUtils.getPath(getContext(), selectedVideoUri));
        // Passes the duration in milliseconds, or 0 when MediaPlayer cannot open the Uri.
        intent.putExtra("VIDEO_TOTAL_DURATION", getVideoDuration(selectedVideoUri));
        startActivityForResult(intent, 1);
    }
    /**
     * MediaPlayer.getDuration reports milliseconds, for example 15000 for a 15-second clip; 0 when
     * MediaPlayer cannot open the Uri. The player is released right away because it is only
     * needed for the duration.
     */
    private int getVideoDuration(Uri data) {
        MediaPlayer mp = MediaPlayer.create(getActivity(), data);
        if (mp == null) {
            return 0;
        }
        int duration = mp.getDuration();
        mp.release();
        return duration;
    }
    /**
     * For each group this queries that sender's entries with exp_time later than now, formatted by
     * AppUtils.formatTimestamp. A group stays "viewed" unless any entry's status_state differs
     * from MessageStatus.readStatus; two read entries and one delivered entry make it
     * "recent_update". A sender with no unexpired entries stays "viewed" with an empty list.
     */
    private void markStatusesViewed(ArrayList<StatusGroup> statusGroupEntries) {

        // now check if we have effectively seen all statuses from a particular user
        for (StatusGroup statusGroup : statusGroupEntries) {
            // get the unexpired statuses of that sender
            ArrayList<StatusEntry> statuses = new ArrayList<>();

            CursorLoader loader = new CursorLoader(HeyPickupApplication.getInstance(),
                    MyContentProviders.statusesUri,
                    StatusEntry.COLUMNS,
                    "sender_id=? AND exp_time>?",
                    new String[]{statusGroup.getRoster().getPhoneNumber(), AppUtils.formatTimestamp(AppUtils.getCurrentTimeMillis())}, null);
            // loadInBackground runs the query synchronously on whichever thread calls this method,
            // once per group.
            Cursor statusCursor = loader.loadInBackground();
            // set as viewed
            statusGroup.setSubtitle("viewed");
            if (statusCursor.moveToFirst()) {
                do {
                    String sStatus = statusCursor.getString(statusCursor.getColumnIndex("status_state"));
                    if (!sStatus.equalsIgnoreCase(MessageStatus.readStatus)) {
                        // a status in another state makes this a recent update
                        statusGroup.setSubtitle("recent_update");
                    }
                    StatusEntry rawEntry = createStatusFromCursor(statusCursor);
                    statuses.add(rawEntry);
                } while (statusCursor.moveToNext());
            }
            // Each sender's cursor is closed before the next query, so only one status cursor is
            // open at a time.
            statusCursor.close();
            statusGroup.setStatuses(statuses);
        }
    }
    /**
     * Reads only the row at the cursor's current position without moving it; markStatusesViewed
     * advances the cursor, and the columns must be in the StatusEntry.COLUMNS projection.
     */
    public StatusEntry createStatusFromCursor(Cursor statusCursor) {
        // create view
        StatusEntry statusEntry = new StatusEntry();
        statusEntry.setTime(statusCursor.getLong(statusCursor.getColumnIndex("id")));
        statusEntry.setMimeType(statusCursor.getString(statusCursor.getColumnIndex("sender_id")));
        statusEntry.setStatusId(statusCursor.getString(statusCursor.getColumnIndex("delivery_s_id")));
        statusEntry.setStatusState(statusCursor.getString(statusCursor.getColumnIndex("status_state")));
        statusEntry.setDownloadUrl(statusCursor.getString(statusCursor.getColumnIndex("delivery_s")));
        statusEntry.setState(statusCursor.getString(statusCursor.getColumnIndex("mimetype")));
        statusEntry.setMediaPath(statusCursor.getString(statusCursor.getColumnIndex("status_download_url")));
        statusEntry.setExpiryTime(statusCursor.getString(statusCursor.getColumnIndex("status_media_path")));
        statusEntry.setDeliveryId(statusCursor.getString(statusCursor.getColumnIndex("media_name")));
        statusEntry.setMediaName(statusCursor.getString(statusCursor.getColumnIndex("dir_type")));
        statusEntry.setDirType(statusCursor.getString(statusCursor.getColumnIndex("exp_time")));
        return statusEntry;
    }

}
