/*
 * Handles incoming multi-user chat invitations. When the connection is authenticated, it joins the
 * room under the user's local part, then records the room and its member list through the
 * application's content provider. Storing happens only after join returns, so a room that could
 * not be joined leaves no rows. Join and network failures are printed and otherwise swallowed, and
 * a later invitation is the only way to retry.
 */
package app.chatstore.invite;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.ContentProviders.MyContentProviders;

import java.util.ArrayList;
import java.util.List;

import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.parts.Resourcepart;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * MucManager.initManager adds one new instance to each authenticated connection's
 * MultiUserChatManager. The class holds no fields, so each invitation is handled independently.
 */
public class MucInvitationListener implements InvitationListener {

    public static final String TAG = "a";

    public MucInvitationListener() {
    }


    @Override
    public void invitationReceived(XMPPConnection connection,
                                   MultiUserChat groupChat, EntityJid inviter, String reason,
                                   String password, Message message, MUCUser.Invite invite) {

        Log.e(TAG, "invitation Received !");
        // An invitation that arrives after the connection has lost authentication is ignored
        // without logging anything beyond the line above.
        if (connection.isAuthenticated()) {
            Resourcepart nickName;
            try {
                // The nickname is the local part (phone digits) of the connection's user, the form
                // GroupMessageHandlerService expects. If it cannot be formed, the invitation is
                // dropped without joining.
                nickName = Resourcepart.from(connection.getUser().getLocalpart().toString());
            } catch (XmppStringprepException e) {
                e.printStackTrace();
                return;
            }
            try {
                // A room already joined is skipped entirely, so a repeated invitation neither
                // rejoins nor stores the room and its members again.
                if (!(groupChat.isJoined())){
                    // Any of the exceptions caught below aborts here, before both store calls.
                    groupChat.join(nickName);
                    // Both stores use the application instance as the Context. The room row is
                    // written before the member rows.
                    storeRoom(HeyPickupApplication.getInstance(),groupChat);
                    storeMembers(HeyPickupApplication.getInstance(),groupChat.getRoom().toString(),groupChat);
                    Log.e(TAG, "room joining successful !");
                }
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (MultiUserChatException.NotAMucServiceException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Writes one row holding the room's bare JID string, the subject as the MultiUserChat reports
     * it at call time, and an empty status.
     */
    public void storeRoom(Context mContext,MultiUserChat ChatRoom){
        ContentValues v = new ContentValues();
        v.put("groupjid", ChatRoom.getRoom().toString());
        v.put("group_subject", ChatRoom.getSubject());
        v.put("status", "");
        mContext.getContentResolver().insert(MyContentProviders.groupsUri, v);
        try {
            ChatRoom.getMembers();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds one insert per affiliate returned by getMembers, pairing that affiliate's JID with
     * the room string passed in. participant_role is not set here.
     */
    private void storeMembers(Context mContext,String room,MultiUserChat ChatRoom){

        ArrayList<ContentProviderOperation> operations =  new ArrayList<ContentProviderOperation>();
        // Stays null when any of the caught exceptions occurs, and the check below turns that into
        // an early return with no rows written.
        List<Affiliate> grpList = null;
        try {
            grpList = ChatRoom.getMembers();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Member list could not be fetched
        if (grpList == null) {
            return;
        }
        // For example, three affiliates produce three insert operations, all applied together in
        // the single applyBatch call below.
        for (int i = 0; i < grpList.size(); i++) {
            ContentValues v1 = new ContentValues();
            v1.put("participant_jid", grpList.get(i).getJid().toString());
            v1.put("group_jid", room);
            operations.add(ContentProviderOperation
                    .newInsert(MyContentProviders.groupInfoUri).withValues(v1).build());
        }
        // An empty member list still reaches this call, with zero operations.
        try {
            mContext
                    .getContentResolver()
                    .applyBatch(
                            MyContentProviders.authority,
                            operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}
