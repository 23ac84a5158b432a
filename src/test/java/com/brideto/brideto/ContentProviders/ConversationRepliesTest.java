package com.brideto.brideto.ContentProviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat rows carry the replied-to message in the reply_* columns that ChatAdapter reads. */
@RunWith(RobolectricTestRunner.class)
public class ConversationRepliesTest {

    @Test
    public void replyRowJoinsTheMessageItAnswersByStanzaId() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(MyContentProviders.conversationUri, null, null);   // the database outlives a test
        resolver.insert(MyContentProviders.conversationUri, row("11", "hello", null));
        resolver.insert(MyContentProviders.conversationUri, row("12", "hi back", "11"));
        // This replies to a stanza id that no row has. Its reply_* columns must stay null.
        resolver.insert(MyContentProviders.conversationUri, row("13", "to nothing", "99"));

        // Ordered by id, the rows come back in insertion order.
        try (Cursor c = resolver.query(MyContentProviders.conversationUri, null, null, null, "id")) {
            c.moveToFirst();
            // A row that answers nothing joins nothing.
            assertNull(c.getString(c.getColumnIndex("reply_column_id")));
            c.moveToNext();
            assertEquals("hi back", c.getString(c.getColumnIndex("message")));
            assertEquals("hello", c.getString(c.getColumnIndex("reply_message")));
            // reply_sender_id comes from the answered row's sender_id, not from the reply's own.
            assertEquals("123@xmpp.example", c.getString(c.getColumnIndex("reply_sender_id")));
            c.moveToNext();
            assertNull(c.getString(c.getColumnIndex("reply_column_id")));
        }
    }

    private static ContentValues row(String stanzaId, String message, String replyTo) {
        // delivery_s_id holds a row's stanza id. reply_id names the stanza id it answers, and null
        // means none.
        ContentValues values = new ContentValues();
        values.put("sender_id", "123@xmpp.example");
        values.put("receiver_id", "456@xmpp.example");
        values.put("remote_user_id", "456@xmpp.example");
        values.put("message", message);
        values.put("mimetype", "message");
        values.put("delivery_s_id", stanzaId);
        values.put("reply_id", replyTo);
        return values;
    }
}
