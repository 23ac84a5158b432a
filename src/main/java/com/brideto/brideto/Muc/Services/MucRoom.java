/*
 * Wraps one Smack MultiUserChat together with the room JID, owner JID and nickname given at
 * construction. GroupCreationService calls createRoom first, then changeRoomSubject, then
 * inviteMember once for each participant, all on the same MultiUserChat. Each method returns true
 * when its server calls finish without an exception, and false after printing the caught
 * exception, so callers never see one thrown.
 */
package com.brideto.brideto.Muc.Services;

import android.util.Log;

import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Resourcepart;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jxmpp.stringprep.XmppStringprepException;

public class MucRoom {

    private Jid roomJid;
    private EntityBareJid ownerJid;
    private Resourcepart nickName;
    private MultiUserChat multiUserChat;

    public final static String logTag = "a";

    public MucRoom(Jid roomJid, EntityBareJid ownerJid, Resourcepart nickName, MultiUserChat multiUserChat,XMPPConnection con) {
        this.roomJid = roomJid;
        this.ownerJid = ownerJid;
        this.nickName = nickName;
        this.multiUserChat = multiUserChat;
    }

    // Creates the room, submits its configuration form and grants ownership to the owner
    public Boolean createRoom() {
        try {
            org.jxmpp.jid.impl.JidCreate.from(roomJid);

            Log.e(logTag, "room Name JID:" + nickName);

            // create joins the room under the nickname and returns a handle; submitting the
            // configuration form through it follows the multi-user chat standard for unlocking a
            // newly created room, and ownership is then granted to the owner JID.
            multiUserChat.create(nickName).getConfigFormManager().submitConfigurationForm();
            multiUserChat.grantOwnership(ownerJid);

        }catch (XmppStringprepException e) {
            e.printStackTrace();
            return false;
        }  catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
            return false;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            return false;
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
            return false;
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns false if either granting membership or sending the invitation fails.
     */
    public boolean inviteMember(EntityBareJid fullMemberJid) {
        try {
            Log.e(logTag, "invite member :::" + fullMemberJid);
            // Membership is granted before the invitation is sent, so the invitee already holds
            // the member affiliation when the invitation arrives; if granting fails, no invitation
            // goes out.
            multiUserChat.grantMembership(fullMemberJid);
            multiUserChat.invite(fullMemberJid,"invite Room");

        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            return false;
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
            return false;
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Returns false when the subject was not changed; failures are printed.
     */
    public Boolean changeRoomSubject(String newSubject){
        try{
           // Changing the subject needs the room to have been joined first, which createRoom does
           // through create.
           multiUserChat.changeSubject(newSubject);
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
            return false;
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
            return false;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
