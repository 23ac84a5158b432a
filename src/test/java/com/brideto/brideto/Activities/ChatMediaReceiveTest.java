package com.brideto.brideto.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/** Needs the servers of servers/start.sh: media that 15550000002 sends arrive through the download service. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaReceiveTest {

    private static final String APP = "15550000001@xmpp.example";

    @Test
    public void imageAndDocumentFromPeerBecomeDownloadedRowsHoldingTheServedFiles() throws Exception {
        Host.startProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RuntimeEnvironment.getApplication().getContentResolver().delete(MyContentProviders.conversationUri, null, null);
        Host.login("15550000001");
        String image = unwrap(Peer.uploadPicture("peer-photo", jpeg()));          // the image service cuts once
        String document = unwrap(Peer.uploadDocument("notes.pdf", "%PDF-1.4 notes".getBytes(StandardCharsets.UTF_8)));
        try (Peer peer = Peer.login("15550000002")) {
            peer.send(APP, "img1", "img," + image);
            peer.send(APP, "doc1", "doc," + document + ";notes.pdf");
            assertTrue(Host.await(() -> count("thumb_image='downloaded'") == 2, 20_000));
        }

        assertServed("img1", "image", unwrap(image));
        assertServed("doc1", "file", document);
    }

    private static void assertServed(String stanzaId, String mimetype, String url) throws Exception {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyContentProviders.conversationUri,
                null, "delivery_s_id=?", new String[]{stanzaId}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(mimetype, c.getString(c.getColumnIndex("mimetype")));
            assertEquals(url, c.getString(c.getColumnIndex("server_url")));
            assertEquals("15550000002@xmpp.example", c.getString(c.getColumnIndex("remote_user_id")));
            assertArrayEquals(Peer.download(url), Files.readAllBytes(Paths.get(c.getString(c.getColumnIndex("media_url")))));
        }
    }

    private static int count(String selection) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyContentProviders.conversationUri,
                null, selection, null, null)) {
            return c.getCount();
        }
    }

    private static String unwrap(String answer) {
        return answer.substring(1, answer.length() - 1);
    }

    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
