/*
 * Handles actions from the chat-message notification posted by IncomingMessageHandler. One
 * onReceive call can run several independent branches, chosen by int extras. These are: an inline
 * reply read from RemoteInput, a tap (keyintenthelp 103) that opens ChatActivity for the sender, a
 * reply action (keyreply 100) that stores the typed text in the conversation provider and sends it
 * over XMPP, and a dismiss (keydismiss 101). The sender comes from the serialized ListItem list in
 * the "notification_details" bundle. Every call ends by resetting IncomingMessageHandler's shared
 * lists and index.
 */
package com.brideto.brideto.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.chat2.IncomingMessageHandler;
import app.chat2.XmppConnectionManager;
import app.constants.MessageStatus;
import app.gallery.util.AppUtils;
import app.model.ListItem;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.webrtc.ContextUtils;

public class NotificationReceiver extends BroadcastReceiver {

    public static String actionNotification = "action_notification";

    /**
     * Set by the RemoteInput block and read by the reply branch in the same onReceive call, so
     * that block must run first.
     */
    String replyText;
    /**
     * Copied from the sender entry before buildMessage and insertMessage, which both read it as
     * the recipient JID.
     */
    String remoteUserId;
    /**
     * Static value embedded as "replyId" in every outgoing reply JSON; this class only reads it.
     */
    public static String replyId;

    /**
     * Marks one conversation row, selected by its id column, with the result of a send attempt.
     */
    public void updateDeliveryStatus(Long id, String status) {
        ContentValues values = new ContentValues();
        values.put("delivery_status", status);
        ContentResolver cr = ContextUtils.getApplicationContext().getContentResolver();
        cr.update(MyContentProviders.conversationUri, values,
                "id=" + id, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Non-null only when the intent carries RemoteInput results, meaning the user typed an
        // inline reply.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            // The key must match the one given to the RemoteInput when the reply action was built.
            CharSequence reply = remoteInput.getCharSequence("NotificationReply");
            this.replyText = String.valueOf(reply);
            NotificationCompat.Builder replyBuilder = new NotificationCompat.Builder(context, "SimplifiedCodingChannel")
                    .setSmallIcon(android.R.drawable.ic_menu_info_details)
                    .setContentText("Hey Thanks " + reply);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reposts under the message notification's id, so the inline reply is no longer shown
            // as pending.
            notificationManager.notify(IncomingMessageHandler.notificationId, replyBuilder.build());
        }
        int requestIDhelp = intent.getIntExtra("keyintenthelp", -1);
        // 103 marks a tap on the message notification body.
        if (requestIDhelp == 103) {
            Bundle bundle = intent.getBundleExtra("notification_details");
            // Assumes the bundle exists and holds an ArrayList of ListItem under
            // "notification_list"; the cast is unchecked.
            ArrayList<ListItem> notificationList = (ArrayList<ListItem>) bundle.getSerializable("notification_list");

            ListItem sender = senderEntry(notificationList, intent);
            // ListItem fields are reused here: name holds the remote JID, type the profile picture
            // and url the user name.
            String remoteUserId = sender.name;
            String profilepicture = sender.type;
            String userName = sender.url;
            Log.e("Message Sender", remoteUserId);
            Log.e("Message Sender", userName);
            Log.e("", "Notification clicked");

            Intent intent1 = new Intent(HeyPickupApplication.getInstance(), ChatActivity.class);
            intent1.putExtra("com.heypickcup.Activities.chatActivity.remoteuser", remoteUserId);
            intent1.putExtra(ChatActivity.USERNAME_EXTRA, userName);
            intent1.putExtra("profilepic", profilepicture);
            intent1.setAction(actionNotification);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            HeyPickupApplication.getInstance().startActivity(intent1);
        }

        int requestID = intent.getIntExtra("keyreply", -1);
        // 100 marks the reply action; it sends only when this same call also carried non-empty
        // reply text.
        if (requestID == 100) {
            Bundle bundle = intent.getBundleExtra("notification_details");
            ArrayList<ListItem> notificationList = (ArrayList<ListItem>) bundle.getSerializable("notification_list");
            ListItem sender = senderEntry(notificationList, intent);
            String remoteUserId = sender.name;
            String profilepictureUrl = sender.type;
            String username = sender.url;
            this.remoteUserId = remoteUserId;
            if (!TextUtils.isEmpty(replyText) && !TextUtils.isEmpty(this.remoteUserId)) {
                Message msg = null;
                ContentValues contentValues = new ContentValues();
                try {
                    // The body is "ccc" followed by JSON. For example, replyId "r1" and text "hi"
                    // give ccc{"replyId":"r1","message":"hi"}. If JSON building throws, msg stays
                    // null.
                    msg = buildMessage("ccc" + buildReplyJson(replyId, replyText));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The row is inserted before sending so the message is stored even if delivery
                // fails. The last path segment of the returned uri is the row id used for the
                // status updates.
                Uri uri = insertMessage(replyText, "message", msg, contentValues);
                try{
                    // On success the row is marked sent and the message notification is removed;
                    // otherwise the row is marked unsent.
                    if (XmppConnectionManager.deliverMessage(this.remoteUserId, msg)) {
                        updateDeliveryStatus(ContentUris.parseId(uri), MessageStatus.sentStatus);
                        NotificationManager notificationManager = (NotificationManager) ContextUtils.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(IncomingMessageHandler.notificationId);
                    } else {
                        updateDeliveryStatus(ContentUris.parseId(uri), MessageStatus.unsentStatus);
                    }
                }catch (NullPointerException e){
                    Log.e(ChatActivity.TAG,"Msg is in exception");
                }
            }
        }
        int dismissNotification = intent.getIntExtra("keydismiss", -1);
        // 101 marks the dismiss action.
        if (dismissNotification == 101) {
            NotificationManager notificationManager = (NotificationManager) ContextUtils.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(IncomingMessageHandler.notificationId);
        }
        // Runs after every broadcast, whichever branch ran, clearing the state
        // IncomingMessageHandler accumulates across incoming messages.
        IncomingMessageHandler.notificationList.clear();
        IncomingMessageHandler.pendingNotifications.clear();
        IncomingMessageHandler.notificationIndex = 0;
    }

    /**
     * The list entry of the notification's sender, whose JID its intents carry as data
     * (IncomingMessageHandler); the entry at the shared notificationIndex for an intent without.
     */
    private static ListItem senderEntry(ArrayList<ListItem> notificationList, Intent intent) {
        if (intent.getData() != null) {
            // Scans from the end so the newest entry for a repeated JID wins. The comparison
            // ignores case against the data URI's scheme-specific part.
            for (int i = notificationList.size() - 1; i >= 0; i--) {
                if (notificationList.get(i).name.equalsIgnoreCase(intent.getData().getSchemeSpecificPart())) {
                    return notificationList.get(i);
                }
            }
        }
        // Throws IndexOutOfBoundsException if notificationIndex is outside the list.
        return notificationList.get(IncomingMessageHandler.notificationIndex);
    }

    /**
     * Addresses a chat stanza from the own JID in preferences to remoteUserId, with a random UUID
     * as stanza id. A JID parse failure is logged, and the partly filled message is still
     * returned.
     */
    public Message buildMessage(String messageForRemoteUser) {

        Message message = new Message();
        try {
            String from = AppPreferences.get().getJid();
            message.setFrom(JidCreate.from(from));
            message.setTo(JidCreate.from(remoteUserId));
            // some unique id.
            message.setStanzaId(UUID.randomUUID().toString());
            message.setBody(messageForRemoteUser);
            message.setType(Message.Type.chat);

            // Attach a delivery receipt carrying this message's stanza id.
            message.addExtension(new DeliveryReceipt((message.getStanzaId())));

        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return message;
    }

    public String buildReplyJson(String replyId, String replyMessage) throws JSONException {
        JSONObject buildJson = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null replyId leaves "replyId" out
        // of the JSON.
        buildJson.put("replyId", replyId);
        buildJson.put("message", replyMessage);

        return buildJson.toString();
    }

    public Uri insertMessage(String messageTextString, String mimetype, Message msg, ContentValues contentValues) {
        {
            if (mimetype.equalsIgnoreCase("message")) {
                contentValues.put("message", messageTextString);
            } else {
                contentValues.put("message", messageTextString);
            }
            // Adds a receipt request to msg and returns its stanza id, stored as delivery_s_id so
            // a later delivery receipt can be matched to this row.
            String rawStanzaId = DeliveryReceiptRequest.addTo(msg);
            contentValues.put("delivery_s_id", rawStanzaId);
            contentValues.put("sender_id", AppPreferences.get().getJid());
            contentValues.put("receiver_id", remoteUserId);
            contentValues.put("remote_user_id", remoteUserId);
            // Current time shifted by the hours and minutes stored in the "changehours" and
            // "changemin" preferences.
            contentValues.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentTime()
                    , AppPreferences.get().getPreference("changehours"), AppPreferences.get().getPreference("changemin")));
            contentValues.put("date_stamp", AppUtils.getCurrentDate());
            contentValues.put("mimetype", mimetype);
            contentValues.put("remote_user_id", remoteUserId);
            //add data
            Uri uri = ContextUtils.getApplicationContext().getContentResolver().insert(MyContentProviders.conversationUri, contentValues);
            return uri;
        }
    }
}
