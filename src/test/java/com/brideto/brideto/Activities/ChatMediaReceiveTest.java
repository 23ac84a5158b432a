package com.brideto.brideto.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Needs the servers of servers/start.sh: media that 15550000002 sends arrive through the download service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaReceiveTest {

    private static final String APP = "15550000001@xmpp.example";
    private static final String PEER = "15550000002@xmpp.example";
    private static Peer peer;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        // Clears every chat row before login, so count() and value() only see rows made by the
        // messages this test sends.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MyContentProviders.conversationUri, null, null);
        Host.login("15550000001");
        // The peer logs in once for the whole class and is reused by every test; it is closed
        // after the last one.
        if (peer == null) {
            peer = Peer.login("15550000002");
        }
    }

    @AfterClass
    public static void closePeer() {
        peer.close();
    }

    @Test
    public void imageAndDocumentFromPeerAreDownloadedAndShownInTheChat() throws Exception {
        grantStorage();
        String image = Peer.uploadPicture("peer-photo");
        String document = unwrap(Peer.uploadDocument("notes.pdf", "%PDF-1.4 notes".getBytes(StandardCharsets.UTF_8)));
        peer.send(APP, "img1", "img,\"" + image + "\"");          // as the image service sends it
        // A document body carries the URL without quotes, then ';' and the file name the peer
        // gives it.
        peer.send(APP, "doc1", "doc," + document + ";notes.pdf");
        // Both rows must reach 'downloaded' within 20 s before anything else is checked.
        assertTrue(Host.await(() -> count("thumb_image='downloaded'") == 2, 20_000));

        assertServed("img1", "image", image);
        assertServed("doc1", "file", document);
        RecyclerView list = openChat().findViewById(R.id.chat_recycler_view);
        assertTrue(Host.await(() -> list.getChildCount() == 2, 5_000));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.chat_img_preview)).getDrawable());
        // The shown name is compared with the stored copy's name, not with notes.pdf as sent.
        assertEquals(new File(value("doc1", "media_url")).getName(),
                ((TextView) list.getChildAt(1).findViewById(R.id.txt_filename)).getText().toString());
    }

    @Test
    public void imageReceivedWithoutStoragePermissionDownloadsWhenRetriedAfterTheGrant() throws Exception {
        String image = Peer.uploadPicture("peer-later");
        peer.send(APP, "img2", "img,\"" + image + "\"");
        assertTrue(Host.await(() -> "storage_permission_failed".equals(value("img2", "thumb_image")), 10_000));

        RecyclerView list = openChat().findViewById(R.id.chat_recycler_view);
        assertTrue(Host.await(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.error_btn_retry).getVisibility() == View.VISIBLE, 5_000));
        View retry = list.getChildAt(0).findViewById(R.id.error_btn_retry);
        // With the rationale flag set, the first retry shows the rationale dialog instead of the
        // system request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        retry.performClick();                          // asks for the permission, downloads nothing
        Activity dexter = Host.runStartedActivities().get(0);   // Dexter's, which has the rationale shown
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the cancel click queued on the main looper, so the activity is finishing before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dexter.isFinishing());              // cancelling the rationale ends the request
        grantStorage();
        // Only this click, made after the grant, starts the download.
        retry.performClick();

        assertTrue(Host.await(() -> "downloaded".equals(value("img2", "thumb_image")), 20_000));
        assertServed("img2", "image", image);
        assertTrue(Host.await(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.chat_img_preview)).getDrawable() != null, 5_000));
    }

    private static ChatActivity openChat() {
        return Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.REMOTE_USER_EXTRA, PEER)).setup().get();
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The row holds the file the backend serves and names its URL. */
    private static void assertServed(String stanzaId, String mimetype, String url) throws Exception {
        assertEquals(mimetype, value(stanzaId, "mimetype"));
        assertEquals(url, value(stanzaId, "server_url"));
        assertEquals(PEER, value(stanzaId, "remote_user_id"));
        assertArrayEquals(Peer.download(url), Files.readAllBytes(Paths.get(value(stanzaId, "media_url"))));
    }

    private static String value(String stanzaId, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyContentProviders.conversationUri,
                new String[]{column}, "delivery_s_id=?", new String[]{stanzaId}, null)) {
            // Null when no row has this stanza id; with several rows, the first one is read.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static int count(String selection) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyContentProviders.conversationUri,
                null, selection, null, null)) {
            // The selection is raw SQL and may be null to count every row.
            return c.getCount();
        }
    }

    /**
     * Drops the first and the last character of the upload answer. An answer shorter than two
     * characters throws StringIndexOutOfBoundsException.
     */
    private static String unwrap(String answer) {
        return answer.substring(1, answer.length() - 1);
    }
}
