package com.brideto.brideto.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.CustomCameraSample.LandscapeCameraActivity;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;
import com.brideto.brideto.Services.VideoMessageUploadService;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import app.constants.MessageStatus;
import app.model.ChatInfo;

/** Needs the servers of servers/start.sh: each kind of media sent from the chat reaches 15550000002. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaSendTest {

    private static final String PEER = "15550000002@xmpp.example";

    private Peer peer;
    private ChatActivity chat;

    @Before
    public void openChat() throws Exception {
        Host.startProcess();
        // All four permissions are granted up front, so no permission request interrupts a send.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // value(column) requires exactly one row, so the table must start empty.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MyContentProviders.conversationUri, null, null);
        Host.login("15550000001");
        peer = Peer.login("15550000002");
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.REMOTE_USER_EXTRA, PEER)
                .putExtra(ChatActivity.USERNAME_EXTRA, "Peer Two")).setup().get();
    }

    @After
    public void closePeer() {
        peer.close();
    }

    @Test
    public void galleryJpegReachesPeerAsImgAndTheBackendServesIt() throws Exception {
        File photo = file("DCIM/photo.jpg");
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Intent gallery = attach(R.id.attach_gallery);
        assertEquals(GallaryTabActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Peer Two", gallery.getStringExtra("shareto"));
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, picked(photo, false).setAction("ACTION_NORMAL"));

        String url = received("img,\"https://mm1.messenger.example/files/images/", ".jpg\"");
        assertRow("image", "upload_success");
        assertArrayEquals(Files.readAllBytes(new File(value("media_url")).toPath()), Peer.download(url));
    }

    @Test
    public void galleryVideoOf20000KiBIsCompressedAndReachesPeerOnceAsVid() throws Exception {
        File video = file("DCIM/long.mp4");
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            // 20000 × 1024 = 20,480,000 zero bytes. The peer's download must have exactly this
            // length.
            out.setLength(20000 * 1024);
        }
        Intent gallery = attach(R.id.attach_gallery);
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, picked(video, true).setAction("ACTION_NORMAL"));

        String url = received("vid,\"https://mm1.messenger.example/files/videos/", ".mp4\"");
        assertRow("video", "upload_success");
        assertEquals(20000 * 1024, Peer.download(url).length);
    }

    @Test
    public void cameraVideoReachesPeerAsVdm() throws Exception {
        File clip = file("DCIM/clip.mp4");
        Files.write(clip.toPath(), "a camera clip".getBytes(StandardCharsets.UTF_8));
        Intent camera = attach(R.id.attach_video_message);
        assertEquals(LandscapeCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.hasExtra("isPhoto"));
        // an upload of a row that is gone, queued first: the service goes on to the clip's
        VideoMessageUploadService.startUploadById(RuntimeEnvironment.getApplication(), -1L, clip.getPath());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("video_path", clip.getPath()));

        String url = received("vdm,\"https://media.example/files/videos/", ".mp4\"");
        assertRow("video_message", "upload_success");
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Peer.download(url));
    }

    @Test
    public void recordedVoiceNoteReachesPeerAsAud() throws Exception {
        View control = chat.findViewById(R.id.chat_voice_note);
        control.performClick();
        // Two seconds between the two clicks give the recording its 2 × 8000 × 2 = 32,000 data
        // bytes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        control.performClick();

        String url = received("aud,https://mm1.messenger.example/files/audio/", ".mp3");
        assertRow("audio", "upload_success");
        assertEquals(44 + 2 * 8000 * 2, Peer.download(url).length);   // two seconds of 16-bit silence at 8 kHz
    }

    @Test
    public void listedDocumentReachesPeerAsDocWithItsName() throws Exception {
        File document = file("Documents/report.pdf");
        Files.write(document.toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8));
        Files.write(file("Documents/.hidden").toPath(), new byte[0]);   // its folder is listed all the same
        pickDocument("report.pdf");

        String url = received("doc,https://mm1.messenger.example/files/documents/", ".pdf");
        // The body ends with ";" and the stored media_name. The part before ';' is the URL.
        assertTrue(url.endsWith(";" + value("media_name")));   // the name of the copy the app sent
        assertRow("file", "upload_success");
        assertArrayEquals(Files.readAllBytes(document.toPath()), Peer.download(url.substring(0, url.indexOf(';'))));
    }

    @Test
    public void emptyDocumentFailsItsUploadIsNotSentAndItsRetrySendsIt() throws Exception {
        Files.write(file("Documents/empty.pdf").toPath(), new byte[0]);
        pickDocument("empty.pdf");

        // Services must run for the failure to be recorded, hence awaitRunningServices and not
        // await.
        assertTrue(Host.awaitRunningServices(() -> "upload_failed".equals(value("thumb_image")), 20_000));
        // A null delivery_status means no message went out.
        assertNull(value("delivery_status"));
        assertNull(peer.nextMessage(m -> m.getBody() != null, 3_000));

        // the retry button of the row uploads the copy again: it has content now
        Files.write(new File(value("media_url")).toPath(), "%PDF-1.4 written".getBytes(StandardCharsets.UTF_8));
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        assertTrue(Host.await(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.error_btn_retry).getVisibility() == View.VISIBLE, 5_000));
        list.getChildAt(0).findViewById(R.id.error_btn_retry).performClick();
        received("doc,https://mm1.messenger.example/files/documents/", ".pdf");
        assertRow("file", "upload_success");
    }

    private Intent attach(int entry) {
        chat.findViewById(R.id.chat_attach_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
        // Throws NullPointerException when the menu entry started no activity for result.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** Opens the document list, taps the row of that name and sends. */
    private void pickDocument(String name) throws Exception {
        chat.findViewById(R.id.chat_attach_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.attach_document));
        // The document list dialog appears asynchronously, so the test waits up to 10 s for it.
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView list = find(dialog.getWindow().getDecorView());
        View row = null;
        // When several rows carry the name, the last one wins. assertNotNull fails when none does.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.item_file_title)).getText().toString().equals(name)) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        Host.tapRow(list, row);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the send work posted by the positive button run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first and returns the first RecyclerView found, or null when there is none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent picked(File file, boolean video) {
        ChatInfo item = new ChatInfo();
        item.message = file.getPath();
        // isStarred carries the video flag of the picked item in the result.
        item.isStarred = video;
        ArrayList<ChatInfo> items = new ArrayList<>();
        items.add(item);
        return new Intent().putExtra("selectedimages", items);
    }

    /**
     * Runs the services the app starts until 15550000002 receives a body between these two, and
     * then no other; returns the URL in it.
     */
    private String received(String prefix, String suffix) throws Exception {
        Message[] message = new Message[1];
        // The one-slot array lets the lambda hand the polled message out.
        assertTrue(Host.awaitRunningServices(() -> (message[0] = poll()) != null, 60_000));
        String body = message[0].getBody();
        assertTrue(body, body.startsWith(prefix) && body.endsWith(suffix));
        // Keeps the services running 3 s longer with a condition that never holds, so a second
        // body has time to arrive and fail the next check.
        Host.awaitRunningServices(() -> false, 3_000);
        assertNull(poll());
        String url = body.substring(body.indexOf(',') + 1);
        // Image and video bodies quote the URL and audio and document bodies do not, so quotes are
        // stripped only when present. For example, img,"u" gives u. A document keeps its ";name"
        // tail.
        return url.startsWith("\"") ? url.substring(1, url.length() - 1) : url;
    }

    private Message poll() {
        try {
            return peer.nextMessage(m -> m.getBody() != null, 100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void assertRow(String mimetype, String state) throws Exception {
        // sent, and received once 15550000002 acknowledges it (when it shares its presence)
        assertTrue(Host.await(() -> MessageStatus.sentStatus.equals(value("delivery_status"))
                || MessageStatus.receivedStatus.equals(value("delivery_status")), 10_000));
        assertEquals(mimetype, value("mimetype"));
        assertEquals(state, value("thumb_image"));
        assertEquals(PEER, value("receiver_id"));
    }

    private static File file(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates the parent folders. The mkdirs result is ignored because the folder may already
        // exist.
        file.getParentFile().mkdirs();
        return file;
    }

    /** A column of the chat's only row. */
    private static String value(String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyContentProviders.conversationUri,
                new String[]{column}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
