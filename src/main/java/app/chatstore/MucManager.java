package app.chatstore;

import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.parts.Resourcepart;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

import app.chatstore.invite.MucInvitationListener;

import com.brideto.brideto.Muc.Services.MucRoom;

/**
 * Keeps one MucManager per XMPPConnection, each with that connection's MultiUserChatManager.
 */
public class MucManager {

    private XMPPConnection connection;
    private MultiUserChatManager manager;
    /**
     * Weak keys let a connection that is no longer referenced be collected together with its
     * MucManager.
     */
    private static final Map<XMPPConnection, MucManager> instances = new WeakHashMap<XMPPConnection, MucManager>();
    public static final String TAG = "d";

    private MucManager(XMPPConnection connection) {
        this.connection = connection;
    }

    /**
     * Get the MucManager instance for the given connection
     */
    public static synchronized MucManager getInstance(XMPPConnection connection) {
        MucManager mucManager = instances.get(connection);

        if (mucManager == null) {
            mucManager = new MucManager(connection);
            instances.put(connection, mucManager);
        }
        // A connection first seen before it was authenticated gets its manager on a later call.
        mucManager.initManager(connection);

        return mucManager;
    }

    /**
     * Initialize a multi user chat manager
     */
    public void initManager(XMPPConnection connection) {
        // Set once the connection is authenticated, so its invitation listener is added only once.
        if (manager == null) {
            if (connection != null && connection.isAuthenticated()) {

                //initialize the instance for the given connection
                manager = MultiUserChatManager.getInstanceFor(connection);
                manager.addInvitationListener(new MucInvitationListener());
            }
        }
    }

    //get multiuser chat manager
    public MultiUserChatManager getManager() {
        return manager;
    }

    /**
     Get a multi user chat room over the given room JID
     */
    public MultiUserChat getChatRoom(EntityBareJid roomJid) {
        if (manager == null)
            initManager(connection);
        MultiUserChat groupChat = manager.getMultiUserChat(roomJid);
       Log.e(TAG, groupChat.toString());
        return groupChat;
    }

    /**
     * Create a room object for the given room JID and owner JID
     */
    public MucRoom createService(EntityBareJid roomJid, EntityBareJid ownerJid, Resourcepart nickName) {
        return new MucRoom(roomJid, ownerJid, nickName, getChatRoom(roomJid),connection);

    }
}
