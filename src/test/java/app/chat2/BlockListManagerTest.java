package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;
import com.brideto.brideto.Webrtc.Activity.BlockedActivity;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.jivesoftware.smackx.blocking.element.BlockListIQ;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Needs Prosody of servers/start.sh: the block list (XEP-0191), the roster's marks and the blocked-contacts screen. */
@RunWith(RobolectricTestRunner.class)
public class BlockListManagerTest {

    private static final String PEER = "15550000002@xmpp.example";
    private static final String ME = "15550000001@xmpp.example";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private AbstractXMPPConnection connection;

    @Before
    public void strangerOnAnEmptyRoster() throws Exception {
        Host.startProcess();
        connection = Host.login("15550000001");
        BlockListManager.getInstance().unblock(PEER);   // the server outlives a test
        resolver.delete(MyContentProviders.rosterUri, null, null);
        resolver.delete(MyContentProviders.conversationUri, null, null);
    }

    @Test
    public void firstMessageFromAStrangerAddsAnAppUserRow() throws Exception {
        try (Peer peer = Peer.login("15550000002")) {
            peer.send(ME, "s1", "ccc{\"message\":\"hello\"}");
            // A message from a JID that is not in the roster adds a roster row marked as an app
            // user.
            assertTrue(Host.await(() -> "1".equals(rosterValue("appuser")), 10_000));
        }
        // The number is the JID's local part, without the "+" or the dashes.
        assertEquals("15550000002", rosterValue("number"));
    }

    @Test
    public void blockedContactIsSilencedUntilUnblocked() throws Exception {
        try (Peer peer = Peer.login("15550000002")) {
            peer.send(ME, "b0", "ccc{\"message\":\"hi\"}");
            // Waits until the unblocked message is stored, so that 1 row is the baseline for the
            // blocked part.
            assertTrue(Host.await(() -> rosterValue("jabber_id") != null && conversationRows() == 1, 10_000));

            BlockListManager.getInstance().block(PEER);
            assertEquals(List.of(PEER), serverBlockList());
            assertEquals("1", rosterValue("blocked"));
            peer.send(ME, "b1", "ccc{\"message\":\"while blocked\"}");
            // The server bounces a message to the blocker as an error stanza with the same id, and
            // nothing new is stored.
            assertNotNull(peer.nextMessage(m -> m.getType() == Message.Type.error && "b1".equals(m.getStanzaId()), 10_000));
            assertEquals(1, conversationRows());

            BlockListManager.getInstance().unblock(PEER);
            assertTrue(serverBlockList().isEmpty());
            assertEquals("0", rosterValue("blocked"));
            peer.send(ME, "b2", "ccc{\"message\":\"after\"}");
            // After unblocking, messages are stored again.
            assertTrue(Host.await(() -> conversationRows() == 2, 10_000));
        }
    }

    @Test
    public void blockedContactsScreenListsTheServersBlockListAndUnblocks() throws Exception {
        Host.addAppUser("+1555-000-0002", "Peer Two");
        // The block is made from another session of the same account, so the screen can only learn
        // of it from the server's list.
        try (Peer otherDevice = Peer.login("15550000001")) {
            BlockingCommandManager.getInstanceFor(otherDevice.connection).blockContacts(List.of(JidCreate.from(PEER)));
        }

        BlockedActivity screen = Robolectric.buildActivity(BlockedActivity.class,
                new Intent().putExtra("phonenumber", "+1555-000-0001")).setup().get();
        RecyclerView list = screen.findViewById(R.id.blocked_rv_list);
        assertTrue(Host.await(() -> list.getChildCount() == 1, 10_000));
        assertEquals("Peer Two", ((TextView) list.getChildAt(0).findViewById(R.id.blocked_txtname)).getText().toString());
        // Opening the screen copies the server's block list into the roster's blocked mark.
        assertEquals("1", rosterValue("blocked"));

        list.getChildAt(0).findViewById(R.id.blocked_btnunblock).performClick();
        assertTrue(Host.await(() -> list.getChildCount() == 0 && "0".equals(rosterValue("blocked")), 10_000));
        // Unblocking from the screen also clears the entry on the server, not only in the roster.
        assertTrue(serverBlockList().isEmpty());
    }

    private List<String> serverBlockList() throws Exception {
        BlockListIQ answer = connection.createStanzaCollectorAndSend(new BlockListIQ()).nextResultOrThrow();
        return answer.getBlockedJids().stream().map(Jid::toString).toList();
    }

    private String rosterValue(String column) {
        try (Cursor c = resolver.query(MyContentProviders.rosterUri, new String[]{column}, "jabber_id=?", new String[]{PEER}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int conversationRows() {
        try (Cursor c = resolver.query(MyContentProviders.conversationUri, null, "remote_user_id=?", new String[]{PEER}, null)) {
            return c.getCount();
        }
    }
}
