package com.brideto.brideto.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat2.XmppConnectionManager;
import app.prefs.AppPreferences;

/** What the user did in a chat while the app had no connection goes out after the login (J29). */
@RunWith(RobolectricTestRunner.class)
public class MessageQueueServiceTest {

    private static final String PEER = "15550000002@xmpp.example";

    @Test
    public void textWrittenOfflineAndAReadMessageReachThePeerAfterLogin() throws Exception {
        Host.startProcess();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(MyContentProviders.conversationUri, null, null);   // the database outlives a test
        ContentValues received = new ContentValues();   // a text the peer sent earlier, not read yet
        received.put("sender_id", PEER);
        received.put("receiver_id", "15550000001@xmpp.example");
        received.put("remote_user_id", PEER);
        received.put("message", "are you there?");
        received.put("mimetype", "message");
        // nanoTime gives every run its own delivery id.
        received.put("delivery_s_id", "q-" + System.nanoTime());
        received.put("delivery_status", "unread");
        resolver.insert(MyContentProviders.conversationUri, received);

        AppPreferences prefs = AppPreferences.getInstance();
        prefs.saveString("localuserJID", "15550000001@xmpp.example");   // signed up, but not connected
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("com.heypickcup.Activities.chatActivity.remoteuser", PEER)
                .putExtra(ChatActivity.USERNAME_EXTRA, "Bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("hi");
        chat.findViewById(R.id.chat_send_button).performClick();
        // With no connection the sent text stays "unsent", and opening the chat marks the received
        // one "offread".
        assertTrue(Host.await(() -> "unsent".equals(status("hi")) && "offread".equals(status("are you there?")), 5_000));

        try (Peer peer = Peer.login("15550000002")) {
            // Logged in only once the peer is online, so the first delivery finds it there.
            prefs.setLoggedIn(true);
            AbstractXMPPConnection app = XmppConnectionManager.getInstance().getConnection();
            // connectAndLogin blocks, so it runs on its own thread while this one waits.
            new Thread(XmppConnectionManager.getInstance()::connectAndLogin).start();   // as XmppConnectionJob does
            assertTrue(Host.await(app::isAuthenticated, 20_000));
            // Authentication starts the queue service; the wait lasts until that start is
            // recorded.
            assertTrue(Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 10_000));
            Host.runStartedServices();   // MessageQueueService, started on authentication

            // The text goes out as "ccc" followed by JSON. Matching the prefix skips other stanzas
            // from the app.
            Message text = peer.nextMessage(m -> m.getBody() != null && m.getBody().startsWith("ccc"), 10_000);
            assertNotNull(text);
            assertEquals("ccc{\"message\":\"hi\"}", text.getBody());
            // The receipt for the message read offline follows the text.
            assertNotNull(peer.nextMessage(m -> "offlineread".equals(m.getBody()), 10_000));
            assertTrue(Host.await(() -> !"unsent".equals(status("hi")) && "read".equals(status("are you there?")), 5_000));

            // a fresh resend passes over a record id that matches no row and sends a media row as it was sent
            ContentValues image = new ContentValues();
            image.put("sender_id", "15550000001@xmpp.example");
            image.put("receiver_id", PEER);
            image.put("mimetype", "image");
            image.put("server_url", "https://mm1.messenger.example/files/images/fresh.jpg");
            // The row has no delivery_status, so status() returns null until the service marks it
            // sent.
            long id = ContentUris.parseId(resolver.insert(MyContentProviders.conversationUri, image));
            // Record id 0 matches no row and goes first, so the service must carry on to the real
            // row.
            for (long recordId : new long[]{0, id}) {
                RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), MessageQueueService.class)
                        .setAction("fresh").putExtra("recordid", recordId));
            }
            assertTrue(Host.awaitRunningServices(() -> status("id=?", String.valueOf(id)) != null, 20_000));   // sent
            // Media goes out as "img," followed by the server URL.
            assertNotNull(peer.nextMessage(m -> "img,https://mm1.messenger.example/files/images/fresh.jpg".equals(m.getBody()), 10_000));
        }
    }

    private static String status(String message) {
        return status("message=?", message);
    }

    private static String status(String selection, String arg) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyContentProviders.conversationUri,
                null, selection, new String[]{arg}, null)) {
            // Returns null when no row matches.
            return c.moveToFirst() ? c.getString(c.getColumnIndex("delivery_status")) : null;
        }
    }
}
