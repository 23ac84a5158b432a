package app.auth.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.Activities.MainMenuActivity;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.R;
import com.brideto.brideto.Webrtc.Fragment.CallContactsFragment;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.MessageStatus;

/** The Chats tab of the main menu and the contact list it opens. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void emptyTables() throws Exception {
        Host.startProcess();
        resolver.delete(MyContentProviders.rosterUri, null, null);   // the database outlives a test
        resolver.delete(MyContentProviders.conversationUri, null, null);
    }

    @Test
    public void conversationsListNewestFirstWithUnreadCountAndATapOpensTheChat() throws Exception {
        // appuser "1" marks each contact as an app user, so that a conversation row can name them.
        contact("+1555-000-0002", "Ann", "15550000002@xmpp.example", "1");
        contact("+1555-000-0003", "Bob", "15550000003@xmpp.example", "1");
        contact("+1555-000-0004", "Cid", "15550000004@xmpp.example", "1");
        // time_stamp is taken from the id's second character: m1 gives "10:01" and m4 gives
        // "10:04".
        message("15550000002@xmpp.example", "m1", "message", "hello", MessageStatus.unreadStatus);
        message("15550000003@xmpp.example", "m2", "message", "first", MessageStatus.readStatus);
        // Bob ends with two unread messages (m3 and m4) and one read message; the image in m3
        // still counts as unread.
        message("15550000003@xmpp.example", "m3", "image", "/sdcard/x.jpg", MessageStatus.unreadStatus);
        message("15550000003@xmpp.example", "m4", "message", "latest", MessageStatus.unreadStatus);

        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.chat_rv_list);
        // Three contacts but two rows: Cid has no messages and gets no conversation row.
        assertTrue(Host.await(() -> list.getChildCount() == 2, 10_000));
        // Bob comes first because his newest message, m4 at "10:04", is later than Ann's m1.
        assertEquals("Bob", text(list.getChildAt(0), R.id.chatlist_txtname));
        // The row shows the text of the newest message, not the first one or the image.
        assertEquals("latest", text(list.getChildAt(0), R.id.chatlist_txtmessage));
        assertEquals("2", text(list.getChildAt(0), R.id.chatlist_txtunread));
        assertEquals("Ann", text(list.getChildAt(1), R.id.chatlist_txtname));
        assertEquals("1", text(list.getChildAt(1), R.id.chatlist_txtunread));

        list.getChildAt(1).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("15550000002@xmpp.example", chat.getStringExtra("com.heypickcup.Activities.chatActivity.remoteuser"));
        assertEquals("Ann", chat.getStringExtra(ChatActivity.USERNAME_EXTRA));
        assertEquals("0", chat.getStringExtra("blocked_state"));
        // Opening a chat from the list passes initiator as true.
        assertTrue(chat.getBooleanExtra("com.hey.heypickup.Activities.chatActivity.initiator", false));

        ((MaterialSearchView) activity.findViewById(R.id.search_view)).setQuery("an", false);
        assertTrue(Host.await(() -> list.getChildCount() == 1 && "Ann".equals(text(list.getChildAt(0), R.id.chatlist_txtname)), 10_000));
    }

    @Test
    public void fabOpensTheContactListWhereAppUsersGetMessageAndOthersInvite() throws Exception {
        contact("+1555-000-0009", "Zed", "15550000009@xmpp.example", "1");
        // With no jabber id and no appuser flag, Amy is not an app user and gets an invite row.
        contact("+923001234567", "Amy", null, null);

        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // With no conversations the empty-chat layout is shown.
        assertTrue(Host.await(() -> main.findViewById(R.id.noChatLayout).getVisibility() == View.VISIBLE, 10_000));
        main.findViewById(R.id.newChatFab).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Started as an activity, so buildActivity below runs it with the same intent.
        assertEquals(CallContactsFragment.class.getName(), open.getComponent().getClassName());

        CallContactsFragment contacts = Robolectric.buildActivity(CallContactsFragment.class, open).setup().get();
        RecyclerView list = contacts.findViewById(R.id.contacts_rv_list);
        assertTrue(Host.await(() -> list.getChildCount() == 2, 10_000));
        // App users come before other contacts, so Zed is listed above Amy.
        assertEquals("Zed", text(list.getChildAt(0), R.id.callcontact_user_txtname));
        assertNotNull(list.getChildAt(1).findViewById(R.id.callcontact_nonuser_invite));
        assertEquals("Amy", text(list.getChildAt(1), R.id.item_nonuser_contact_name));

        list.getChildAt(0).findViewById(R.id.message_view).performClick();
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("15550000009@xmpp.example", chat.getStringExtra("com.heypickcup.Activities.chatActivity.remoteuser"));
        assertEquals("Zed", chat.getStringExtra(ChatActivity.USERNAME_EXTRA));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void contact(String number, String name, String jabberId, String appUser) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("name", name);
        values.put("jabber_id", jabberId);
        values.put("appuser", appUser);
        values.put("blocked", "0");
        // iscontact 1 makes the rows count as phone contacts for both lists.
        values.put("iscontact", 1);
        resolver.insert(MyContentProviders.rosterUri, values);
    }

    private void message(String remote, String stanzaId, String mimetype, String text, String status) {
        ContentValues values = new ContentValues();
        values.put("sender_id", remote);
        values.put("receiver_id", "15550000001@xmpp.example");
        values.put("remote_user_id", remote);
        values.put("message", text);
        values.put("mimetype", mimetype);
        values.put("delivery_s_id", stanzaId);
        values.put("delivery_status", status);
        values.put("time_stamp", "10:0" + stanzaId.charAt(1));
        resolver.insert(MyContentProviders.conversationUri, values);
    }
}
