package com.brideto.brideto;

import static com.brideto.brideto.MediaPickTest.clip;
import static com.brideto.brideto.MediaPickTest.jpeg;
import static com.brideto.brideto.MediaPickTest.pickFromMediaStore;
import static com.brideto.brideto.MediaPickTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.brideto.brideto.Activities.MainMenuActivity;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Services.ImageStatusUploadService;
import com.brideto.brideto.Services.VideoStatusUploadService;
import com.brideto.brideto.StoryPreview.ShowStory;
import com.brideto.brideto.Webrtc.Activity.StatusEditorActivity;
import com.brideto.brideto.Webrtc.Activity.TrimmerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.chat.media.MediaSender;
import app.chat2.XmppConnectionManager;
import app.ids.DrawableIds;
import app.model.ChatInfo;
import app.model.StatusEntry;
import app.model.StatusGroup;
import app.prefs.AppPreferences;
import ellemex.TimedProgressBar;

/**
 * The Status tab of 15550000001, whose roster holds the app user 15550000002 (J18): statuses posted
 * through the backend and sent over XMPP, and a contact's statuses viewed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusesTest {

    /**
     * This must equal the jabber_id of the roster row that openTab inserts, because the receiver
     * lists are compared against it.
     */
    static final String PEER = "15550000002@xmpp.example";

    @Test
    public void imageStatusIsUploadedAndSentToTheAppUsers() throws Exception {
        // Try-with-resources logs the peer out even when an assertion fails.
        try (Peer peer = Peer.login("15550000002")) {
            MainMenuActivity menu = openTab(R.id.navigationStatus);
            RecyclerView list = menu.findViewById(R.id.mainCategoriesRecycler);
            // openTab clears the statuses, so before posting the list has exactly one row.
            assertTrue(Host.await(() -> list.getChildCount() == 1, 10_000));
            list.getChildAt(0).findViewById(R.id.status_image).performClick();
            Intent editing = pick(menu, "image/*",
                    pickFromMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "sun.jpg", "image/jpeg", jpeg()));
            StatusEditorActivity editor = Robolectric.buildActivity(StatusEditorActivity.class, editing).setup().get();
            editor.findViewById(R.id.imgGallery).performClick();   // the editor's gallery offers pictures
            // Started-for-result intents are taken in order, so this is the gallery chooser, not
            // the one pick already answered.
            assertEquals("image/*", shadowOf(editor).getNextStartedActivityForResult().intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
            editor.findViewById(R.id.imgSave).performClick();
            assertTrue(Host.await(editor::isFinishing, 10_000));
            shadowOf(menu).receiveResult(editing, Activity.RESULT_OK, result(editor));

            // The newest statuses row is the one just posted. The 30 s covers a real upload to the
            // backend.
            assertTrue(Host.awaitWithServices(() -> "upload_success".equals(status("status_state")), 30_000));
            assertEquals("status_img", status("mimetype"));
            String url = status("status_download_url");
            // The url must point at the images path with a .jpg name. A non-null ImageIO.read
            // shows the stored bytes decode as a picture.
            assertTrue(url, url.matches("https://mm1\\.messenger\\.example/files/images/.+\\.jpg"));
            assertNotNull(ImageIO.read(new URL(url)));
            // There is one status-view row per app user of the roster, and PEER is the only one.
            assertEquals(List.of(PEER), statusViewReceivers());
            Message sent = peer.nextMessage(m -> m.getBody() != null && m.getBody().startsWith("sim,"), 10_000);
            // The body is "sim," followed by the url in double quotes, with nothing else.
            assertEquals("sim,\"" + url + "\"", sent.getBody());
            // One status of one's own gives the singular "1 update".
            assertTrue(Host.await(() -> "1 update".equals(text(list, 0, R.id.status_subtitle)), 10_000));
        }
    }

    @Test
    public void videoStatusIsTrimmedUploadedAndSentToTheAppUsers() throws Exception {
        try (Peer peer = Peer.login("15550000002")) {
            MainMenuActivity menu = openTab(R.id.navigationStatus);
            RecyclerView list = menu.findViewById(R.id.mainCategoriesRecycler);
            assertTrue(Host.await(() -> list.getChildCount() == 1, 10_000));
            list.getChildAt(0).findViewById(R.id.status_add).performClick();
            // This file is never written, so the trimmer is given a duration of 0.
            Intent unplayable = pick(menu, "video/*", Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4")));
            assertEquals(0, unplayable.getIntExtra("VIDEO_TOTAL_DURATION", -1));
            // Cancelling leaves nothing posted and the add button usable again.
            shadowOf(menu).receiveResult(unplayable, Activity.RESULT_CANCELED, null);   // the trimmer is left
            list.getChildAt(0).findViewById(R.id.status_add).performClick();
            Intent trimming = pick(menu, "video/*",
                    pickFromMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "waves.mp4", "video/mp4", clip()));
            // 10_000 must match the duration reported for clip().
            assertEquals(10_000, trimming.getIntExtra("VIDEO_TOTAL_DURATION", 0));
            TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, trimming).setup().get();
            trimmer.findViewById(R.id.trim_save).performClick();
            assertTrue(Host.await(trimmer::isFinishing, 10_000));
            shadowOf(menu).receiveResult(trimming, Activity.RESULT_OK, result(trimmer));

            assertTrue(Host.awaitWithServices(() -> "upload_success".equals(status("status_state")), 30_000));
            assertEquals("status_vid", status("mimetype"));
            Message sent = peer.nextMessage(m -> m.getBody() != null && m.getBody().startsWith("siv,"), 10_000);
            assertTrue(sent.getBody(), sent.getBody().matches("siv,\"https://mm1\\.messenger\\.example/files/videos/.+\\.mp4\""));
            // The status-view row can land after the message, so it is awaited rather than read
            // once.
            assertTrue(Host.await(() -> statusViewReceivers().equals(List.of(PEER)), 10_000));
        }
    }

    @Test
    public void statusesPostedOfflineAreRecordedUnsentForTheAppUsers() throws Exception {
        openTab(R.id.navigationStatus);
        // Pending work is cancelled and the connection dropped before posting, so both statuses
        // are recorded with no live connection. get() blocks until the cancel is applied.
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork().getResult().get();
        XmppConnectionManager.getInstance().getConnection().disconnect();
        try {
            String me = AppPreferences.getInstance().getUserId();
            MediaSender.getInstance().startImageStatusUpload(RuntimeEnvironment.getApplication(), entry(file("sun.jpg", jpeg())), me);
            MediaSender.getInstance().handleStatusVideo(RuntimeEnvironment.getApplication(), entry(file("waves.mp4", clip())), me, "dummy@chatterbox.example");
            // Two rows are expected: one per status for the single app user.
            assertTrue(Host.awaitWithServices(() -> column(MyContentProviders.statusViewUri, "delivery_s").size() == 2, 30_000));
            assertEquals(List.of("unsent", "unsent"), column(MyContentProviders.statusViewUri, "delivery_s"));
        } finally {
            // The shared connection is restored even when an assertion fails, so later tests in
            // the process find it logged in.
            XmppConnectionManager.getInstance().connectAndLogin();
        }
    }

    @Test
    public void failedStatusUploadsAreRetriedFromTheirStatusRows() throws Exception {
        openTab(R.id.navigationStatus);
        Application app = RuntimeEnvironment.getApplication();
        // The image service reads the row id under "Id" and the video service under "id". Keep
        // each key's case.
        app.startService(new Intent(app, ImageStatusUploadService.class).setAction("uploadfailed")
                .putExtra("Id", failedStatus("status_img", file("sun.jpg", jpeg()), "sun")));
        app.startService(new Intent(app, VideoStatusUploadService.class).setAction("uploadfailed")
                .putExtra("id", failedStatus("status_vid", file("waves.mp4", clip()), "waves.mp4")));
        // Each retried status ends with one receiver row, so two rows means both retries are done.
        assertTrue(Host.awaitWithServices(() -> statusViewReceivers().size() == 2, 30_000));
        // The failed rows are updated in place, not duplicated, so there are still exactly two.
        assertEquals(List.of("upload_success", "upload_success"), statusStates());
    }

    @Test
    public void contactsStatusesOpenAtTheFirstUnreadOneAndEndUnderViewedUpdates() throws Exception {
        // The pictures are uploaded before the messages are sent, so their urls resolve when the
        // app fetches them.
        String first = Peer.uploadPicture("peer_status_one");
        String second = Peer.uploadPicture("peer_status_two");
        try (Peer peer = Peer.login("15550000002")) {
            MainMenuActivity menu = openTab(R.id.navigationStatus);
            peer.send("15550000001@xmpp.example", "status-1", "sim,\"" + first + "\"");
            peer.send("15550000001@xmpp.example", "status-2", "sim,\"" + second + "\"");
            RecyclerView list = menu.findViewById(R.id.mainCategoriesRecycler);
            // The await result is not asserted. The next line fails with the actual list shown.
            Host.await(() -> names(list).equals(List.of("My status", "Recent updates", "Peer Two")), 15_000);
            assertEquals(List.of("My status", "Recent updates", "Peer Two"), names(list));
            // The contact's row is third, below one's own status and the "Recent updates" header.
            assertEquals("2 updates", text(list, 2, R.id.status_subtitle));

            list.getChildAt(2).performClick();
            Intent storyIntent = shadowOf(menu).getNextStartedActivity();
            assertEquals("Peer Two", storyIntent.getStringExtra("user_name"));
            ShowStory story = Robolectric.buildActivity(ShowStory.class, storyIntent).setup().get();
            // Both statuses are unread, so the story starts at the first one.
            assertEquals(0, story.ellemex.getCurrentIndex());
            // Showing the first marks it read, while the second has only been downloaded so far.
            // statusStates is ordered by id.
            assertTrue(Host.await(() -> clockRuns() && statusStates().equals(List.of("read", "downloaded")), 15_000));
            // Six seconds of device clock runs out the first bar and moves the story on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(1, story.ellemex.getCurrentIndex());
            assertTrue(Host.await(() -> clockRuns() && statusStates().equals(List.of("read", "read")), 15_000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertTrue(story.isFinishing());
            // Once every status is read, the contact moves under "Viewed updates".
            assertTrue(Host.await(() -> names(list).equals(List.of("My status", "Viewed updates", "Peer Two")), 10_000));
        }
    }

    @Test
    public void aStoryGoesOnPastAnImageWithNoUrlYetAndOneThatFailsToLoad() throws Exception {
        Host.startProcess();
        // This entry has no media path, like a status whose upload has not yet given a url.
        StatusEntry uploading = new StatusEntry();
        uploading.setState("status_img");
        StatusEntry missing = new StatusEntry();
        missing.setState("status_img");
        // This url does not load; the story shows a toast and goes on.
        missing.setMediaPath("https://mm1.messenger.example/files/images/missing.jpg");
        StatusGroup group = new StatusGroup();
        group.setStatuses(new ArrayList<>(List.of(uploading, missing)));
        ShowStory story = Robolectric.buildActivity(ShowStory.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowStory.class).putExtra("user_status", group)).setup().get();
        // The story must move past the entry with no url once its bar runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, story.ellemex.getCurrentIndex());
        assertTrue(Host.await(() -> clockRuns() && ShadowToast.getLatestToast() != null, 15_000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(story.isFinishing());
    }

    @Test
    public void aStoryBarStartedAgainAfterItRanOutEndsOnce() {
        List<Integer> ends = new ArrayList<>();
        TimedProgressBar bar = new TimedProgressBar(RuntimeEnvironment.getApplication(), 0, 1, ends::add,
                DrawableIds.green_lightgrey_drawable);
        bar.startAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The restart comes after the first run ended. One end per run is expected, so [0, 0]; a
        // third value would mean an end was reported twice.
        bar.restartWithDuration(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(0, 0), ends);
    }

    /**
     * Logs 15550000001 in (name and phone as sign-up keeps them, 15550000002 an app user of its
     * roster, no statuses yet) and opens the main menu on a tab.
     */
    public static MainMenuActivity openTab(int tab) throws Exception {
        Host.startProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(MyContentProviders.statusesUri, null, null);   // the database outlives a test
        resolver.delete(MyContentProviders.statusViewUri, null, null);
        resolver.delete(MyContentProviders.rosterUri, null, null);
        ContentValues contact = new ContentValues();
        contact.put("name", "Peer Two");
        contact.put("number", "+1555-000-0002");
        contact.put("jabber_id", PEER);
        // "1" marks Peer Two as an app user, which makes it a receiver of one's own statuses.
        contact.put("appuser", "1");
        resolver.insert(MyContentProviders.rosterUri, contact);
        AppPreferences.getInstance().saveString("name", "Ann");
        AppPreferences.getInstance().put("phone", "+1555-000-0001");
        Host.login("15550000001");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ((BottomNavigationView) menu.findViewById(R.id.navigation)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** Answers the chooser the tab opened, for that type, with the picked item; gives the screen the tab opens next. */
    static Intent pick(Activity menu, String type, Uri item) {
        // The chooser must be the next started-for-result activity, or the assertions fail.
        ShadowActivity.IntentForResult chooser = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(type, chooser.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        shadowOf(menu).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(item));
        // After the chooser answers, the tab starts the editor or trimmer. Its intent is returned
        // so the test can build that screen.
        return shadowOf(menu).getNextStartedActivityForResult().intent;
    }

    /** A file of the app's cache with those bytes; its path. */
    private static String file(String name, byte[] bytes) throws Exception {
        // Files.write creates or truncates, so repeated names replace what an earlier test wrote.
        return Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name).toPath(), bytes).toString();
    }

    private static ChatInfo entry(String path) {
        ChatInfo entry = new ChatInfo();
        entry.message = path;
        return entry;
    }

    /** A statuses row of the own status at that path whose upload failed; its id. */
    private static long failedStatus(String mimetype, String path, String name) {
        ContentValues row = new ContentValues();
        row.put("sender_id", AppPreferences.getInstance().getUserId());
        row.put("mimetype", mimetype);
        row.put("status_media_path", path);
        row.put("media_name", name);
        row.put("status_state", "upload_failed");
        // The new row's id is read from the uri that insert returns.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(MyContentProviders.statusesUri, row));
    }

    /** Lets the device's clock run on a little (Picasso hands its results over after a delay); true. */
    private static boolean clockRuns() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /** A column of the newest statuses row. */
    private static String status(String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyContentProviders.statusesUri,
                new String[]{column}, null, null, "id DESC")) {
            // "id DESC" puts the newest row first. An empty table gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static List<String> statusStates() {
        return column(MyContentProviders.statusesUri, "status_state");
    }

    private static List<String> statusViewReceivers() {
        return column(MyContentProviders.statusViewUri, "receiver_id");
    }

    private static List<String> column(Uri table, String column) {
        List<String> values = new ArrayList<>();
        // Ordering by id keeps insertion order, so lists compare in posting order.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, new String[]{column}, null, null, "id")) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /** The names the status list shows, top to bottom. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only laid-out child views are counted, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list, i, R.id.status_name));
        }
        return names;
    }

    private static String text(RecyclerView list, int row, int id) {
        // A row past the laid-out children gives null, so awaits keep polling instead of throwing.
        return row < list.getChildCount() ? ((TextView) list.getChildAt(row).findViewById(id)).getText().toString() : null;
    }
}
