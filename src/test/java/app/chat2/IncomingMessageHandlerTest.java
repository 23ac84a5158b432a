package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.brideto.brideto.ContentProviders.MyContentProviders;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.MessageStatus;
import app.prefs.AppPreferences;

/** An incoming chat body is told apart by its prefix and stored as a conversation row. */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageHandlerTest {

    @Test
    public void textReplyIsStoredUnreadWithItsReplyIdAndLinkKeepsItsUrl() throws Exception {
        // Set before the handler is built, so a local user is known before any stanza is handled.
        AppPreferences.getInstance().saveString("localuserJID", "15550000001@xmpp.example");
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(MyContentProviders.conversationUri, null, null);   // the database outlives a test
        IncomingMessageHandler handler = new IncomingMessageHandler();

        // Sent in this order so the rows, sorted by id, come back as reply, link, then the
        // malformed text.
        handler.processStanza(chat("m1", "ccc{\"replyId\":\"m0\",\"message\":\"see you\"}"));
        handler.processStanza(chat("m2", "lik,https://example.org/a"));
        handler.processStanza(chat("42", "calhup"));   // call signalling (numeric call id): not a chat row
        handler.processStanza(chat("m3", "ccc{not json"));   // kept as a text row, with no text
        // Runs the work posted to the main looper, so the rows exist before the query.
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MyContentProviders.conversationUri, null, null, null, "id")) {
            // Three rows from four stanzas: the call-signalling body adds none.
            assertEquals(3, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("message", c.getString(c.getColumnIndex("mimetype")));
            assertEquals("see you", c.getString(c.getColumnIndex("message")));
            assertEquals("m0", c.getString(c.getColumnIndex("reply_id")));
            assertEquals(MessageStatus.unreadStatus, c.getString(c.getColumnIndex("delivery_status")));
            assertEquals("15550000002@xmpp.example", c.getString(c.getColumnIndex("remote_user_id")));
            assertTrue(c.moveToNext());
            assertEquals("link", c.getString(c.getColumnIndex("mimetype")));
            assertEquals("https://example.org/a", c.getString(c.getColumnIndex("message")));
            assertTrue(c.moveToNext());
            // The malformed body still gets its own row, keyed by its stanza id.
            assertEquals("m3", c.getString(c.getColumnIndex("delivery_s_id")));
        }
    }

    /**
     * Sent from the peer's full JID, with a resource, yet the stored remote_user_id is the bare
     * JID.
     */
    private static Message chat(String id, String body) throws Exception {
        Message message = new Message(JidCreate.from("15550000001@xmpp.example"), Message.Type.chat);
        message.setFrom(JidCreate.from("15550000002@xmpp.example/App-Chat15550000002"));
        message.setStanzaId(id);
        message.setBody(body);
        return message;
    }
}
