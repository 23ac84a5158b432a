package com.brideto.brideto.Muc.Services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.chat2.IdFormatter;
import app.chat2.XmppConnectionManager;
import app.chatstore.MucManager;
import app.constants.AppConstants;
import app.model.RosterContact;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

public class GroupCreationService extends IntentService {

    public final static String logTag = GroupCreationService.class.getSimpleName();

    public GroupCreationService() {
        super("GroupCreationService");
    }


    /**
     * insertGroup() , creates a new Group
     * @param groupName -Name of the Group
     * @param participantList - An ArrayList containing all the participant to be added to the group
     */
    private void insertGroup(String  groupName, ArrayList<RosterContact> participantList)
     {
         // The group id is the name plus a random base-32 token, so two groups with the same name
         // still get distinct JIDs.
         String groupId = groupName + GenerateRandomToken();
         String groupJid= groupId+ AppConstants.conferenceHost;
         ContentValues contentValues = new ContentValues();
         contentValues.put("group_name",groupName);
         contentValues.put("groupjid",groupJid);
         contentValues.put("group_subject",groupName);
         contentValues.put("status","");
         // The group row is inserted before its participants; each participant row is a separate
         // insert into the groupinfo table.
         getContentResolver().insert(MyContentProviders.groupsUri,contentValues);
         // Participants are keyed by the generated groupJid stored above.
         insertParticipants(participantList,groupJid);
         createRoom(groupJid,groupName,participantList);
     }

    /**
     * Creates the room on the server with the app's connection, the user as owner (the phone
     * digits as nickname), sets its subject and invites each participant as a member.
     */
    private void createRoom(String groupJid, String groupName, ArrayList<RosterContact> participantList) {
        try {
            AbstractXMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
            EntityBareJid ownJid = connection.getUser().asEntityBareJid();
            MucRoom room = MucManager.getInstance(connection).createService(JidCreate.entityBareFrom(groupJid),
                    ownJid, Resourcepart.from(IdFormatter.toUsername(ownJid.toString())));
            room.createRoom();
            room.changeRoomSubject(groupName);
            for (RosterContact member : participantList) {
                room.inviteMember(JidCreate.entityBareFrom(member.getJabberId()));
            }
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brideto.brideto.MucManager.action.groupcreation".equals(action)) {
                final String groupname = intent.getStringExtra("com.brideto.brideto.MucManager.extra.groupname");
                // The participant list travels as a Serializable extra, so RosterContact must stay
                // serializable; a missing extra makes the loop in insertParticipants throw.
                final ArrayList<RosterContact> participants =(ArrayList<RosterContact>) intent.getSerializableExtra("com.brideto.brideto.MucManager.extra.participant");
                insertGroup(groupname,participants);

            }
        }
    }

    /**
     *
     * @param participantList - An ArrayList containing all the participant to be added to the group
     * @param groupJid - JID of the Group
     */
    private void insertParticipants(ArrayList<RosterContact> participantList, String groupJid){
        ContentValues contentValues ;

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // Each participant becomes one insert operation; an empty list yields an empty batch and
        // no rows.
        for (RosterContact member :participantList)
        {
            contentValues = new ContentValues();

            contentValues.put("participant_jid", member.getJabberId() );
            contentValues.put("group_jid",groupJid);

            operations.add(ContentProviderOperation.newInsert(MyContentProviders.groupInfoUri)
                    .withValues(contentValues)
                    .build());
        }
        try
        {
            // applyBatch runs all inserts through the provider authority in one call; on failure
            // the exception is only printed and the group row already inserted stays.
            ContentProviderResult[] results =   getContentResolver().applyBatch(MyContentProviders.authority, operations);
            Log.e(logTag,""+results);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * generates Random token
     * @return the token in string
     */
    public static  String GenerateRandomToken()
    {
       // 130 random bits printed in base 32 give a token of up to 26 characters from 0-9 and a-v.
       return new BigInteger(130, new SecureRandom()).toString(32);
    }
}
