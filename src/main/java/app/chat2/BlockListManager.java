package app.chat2;

import android.content.ContentValues;

import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.ContentProviders.MyContentProviders;

import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.jxmpp.jid.Jid;

/**
 * Single access point to the user's block list (XEP-0191) on the XMPP server. Each answer is
 * also written to the roster's "blocked" column (1 or 0), which the contact lists show.
 */
public class BlockListManager {

    /**
     * Created lazily, and guarded by the synchronized getInstance.
     */
    private static BlockListManager instance;

    private BlockListManager() {
    }

    public static synchronized BlockListManager getInstance() {
        if (instance == null) {
            instance = new BlockListManager();
        }
        return instance;
    }

    /**
     * Asks the server whether the address is on the block list. Needs a connected, logged-in
     * session; a missing connection shows up as NullPointerException or NotConnectedException.
     */
    public boolean isUserBlocked(String jid) throws XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException, SmackException.NoResponseException {
        // Expects a non-empty address or number. toBareJid gives null for anything else, and
        // target.toString() would then throw.
        Jid target = IdFormatter.toBareJid(jid);
        BlockingCommandManager manager = BlockingCommandManager.getInstanceFor(
                XmppConnectionManager.getInstance().getConnection());
        // One server round trip on every call; the list is not cached.
        List<Jid> blockList = manager.getBlockList();
        boolean blocked = false;
        for (Jid entry : blockList) {
            // Both sides are compared as bare addresses, ignoring case, so a listed entry with a
            // resource still matches.
            if (entry.asBareJid().toString().equalsIgnoreCase(target.toString())) {
                blocked = true;
                break;
            }
        }
        // The row is written even when the state is unchanged. Only the row whose jabber_id equals
        // the bare address is updated.
        saveBlockedState(target.toString(), blocked);
        return blocked;
    }

    /** Puts the address on the server's block list and marks its roster row blocked. */
    public void block(String jid) throws XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException, SmackException.NoResponseException {
        Jid target = IdFormatter.toBareJid(jid);
        // The roster changes only after the server accepts. If the call throws, the row is left as
        // it was.
        manager().blockContacts(Collections.singletonList(target));
        saveBlockedState(target.toString(), true);
    }

    /** Takes the address off the server's block list and clears its roster row's mark. */
    public void unblock(String jid) throws XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException, SmackException.NoResponseException {
        Jid target = IdFormatter.toBareJid(jid);
        manager().unblockContacts(Collections.singletonList(target));
        saveBlockedState(target.toString(), false);
    }

    /** Writes the server's block list into every roster row: 1 for the listed addresses, 0 for the others. */
    public void refresh() throws XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException, SmackException.NoResponseException {
        List<Jid> blockList = manager().getBlockList();
        ContentValues none = new ContentValues();
        none.put("blocked", "0");
        // Reset everyone first, then mark the listed ones. This way addresses unblocked elsewhere
        // end up at 0.
        HeyPickupApplication.getInstance().getContentResolver().update(MyContentProviders.rosterUri,
                none, null, null);
        for (Jid entry : blockList) {
            // Listed addresses with no roster row match nothing and are skipped.
            saveBlockedState(entry.asBareJid().toString(), true);
        }
    }

    private BlockingCommandManager manager() {
        // Looked up on each call, so whatever connection XmppConnectionManager currently holds is
        // used.
        return BlockingCommandManager.getInstanceFor(XmppConnectionManager.getInstance().getConnection());
    }

    private void saveBlockedState(String jabberId, boolean blocked) {
        ContentValues values = new ContentValues();
        values.put("blocked", blocked ? "1" : "0");
        HeyPickupApplication.getInstance().getContentResolver().update(MyContentProviders.rosterUri,
                values, "jabber_id=?", new String[]{jabberId});
    }
}
