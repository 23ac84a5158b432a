/*
 * Sends the conversation table's outgoing rows over XMPP from a background IntentService. An
 * "upload" intent first sends every unsent, non-deleted row, then the read receipt for one row
 * read while offline; a "fresh" intent resends a single row by id. Rows are read and updated
 * through the content provider at MyContentProviders.conversationUri, and delivery_status carries
 * each row from unsent or offline-read to sent or read. Each outgoing message gets a
 * delivery-receipt request id stored in delivery_s_id before the send is tried. The status changes
 * only when XmppConnectionManager.deliverMessage returns true, so a failed row still matches the
 * next pass.
 */
package com.brideto.brideto.Services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.constants.MessageStatus;
import app.model.ConversationTable;
import app.model.PlaceholderRecord;
import app.prefs.AppPreferences;
import app.chat2.XmppConnectionManager;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.stringprep.XmppStringprepException;

public class MessageQueueService extends IntentService {
    public static final String TAG = PlaceholderRecord.class.getSimpleName();

    public MessageQueueService() {
        super("message queue service");
    }

    /**
     * IntentService runs queued intents one at a time on its worker thread, so repeated calls
     * queue further passes instead of running them side by side.
     */
    public static void startUpload(Context context) {
        Intent intent = new Intent(context, MessageQueueService.class);
        intent.setAction("upload");
        context.startService(intent);
    }

    public void sendOfflineReadReceipts()
    {
        // The offline-read status constant is spliced into the SQL text inside single quotes; no
        // selection arguments are used.
        Cursor cur = this.getContentResolver().query(MyContentProviders.conversationUri, ConversationTable.COLUMNS, "delivery_status=" + "'" + MessageStatus.offReadStatus + "'", null, null);

        if(cur!=null)
        {
            if(cur.getCount()>0)
            {
                // Only the first matching row is handled per call; any other offline-read rows are
                // left untouched by this pass.
                cur.moveToFirst();
                // The peer: receiver_id holds this user's own JID on the incoming rows read offline.
                String RecieverId = cur.getString(cur.getColumnIndex("remote_user_id"));
                long  rowId = cur.getLong(cur.getColumnIndex("id"));
                // delivery_s_id holds the receipt id stored for this row, and it is echoed back
                // inside the DeliveryReceipt extension added below.
                String deliveryId = cur.getString(cur.getColumnIndex("delivery_s_id"));

                Message msg=null;
                try {
                    msg= new Message(org.jxmpp.jid.impl.JidCreate.from(AppPreferences.getInstance().getJid()));
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                }

                ChatStateExtension chatExtension = new ChatStateExtension(ChatState.active);
                msg.addExtension(chatExtension);
                msg.addExtension(new DeliveryReceipt(deliveryId));
                msg.setType(Message.Type.chat);
                msg.setBody("offlineread");  // set body as a magic key to inform the other  that message is read

                // On success the row moves to the read status, so the query above no longer
                // returns it; on failure it keeps the offline-read status and matches again on the
                // next upload intent.
                if(XmppConnectionManager.deliverMessage(RecieverId, msg))
                {
                    ContentValues values = new ContentValues();
                    values.put("delivery_status", MessageStatus.readStatus);
                    this.getContentResolver().update(MyContentProviders.conversationUri
                            , values, "id" + "=" + rowId, null);

                }

            }
        cur.close();

        }

     }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Within one intent, pending messages are always sent before the offline read receipt.
        if (intent.getAction().equalsIgnoreCase("upload")) {
            sendPendingMessages();
            sendOfflineReadReceipts();
        } else if (intent.getAction().equalsIgnoreCase("fresh")) {
            // A missing extra gives 0, which matches no row, so nothing is resent.
            Long recordId = intent.getLongExtra("recordid", 0);
            resendRecord(recordId);
        }


    }

    public void sendPendingMessages() {
        // IS NOT, unlike !=, is also true when message_state is NULL, so rows with no state are
        // sent along with every other non-deleted unsent row.
        Cursor cur = this.getContentResolver().query(MyContentProviders.conversationUri, ConversationTable.COLUMNS, "delivery_status=" + "'" + MessageStatus.unsentStatus + "'" + "  AND " + "message_state" + " IS NOT \"" + "deleted" + "\" ",  null, null);

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                long id = cur.getLong(cur.getColumnIndex("id"));
                // messageBody returns null for a mimetype it does not list, and that null is then
                // set as the message body.
                String messageBody = messageBody(cur);
                Message msg = buildMessage(cur.getString(cur.getColumnIndex("sender_id"))
                        , cur.getString(cur.getColumnIndex("receiver_id")), messageBody);

                // addTo attaches a receipt request and returns its id, which is written to the row
                // even if the send below fails; a failed row gets a fresh id on the next pass
                // because the message is rebuilt.
                String deliveryReceiptId = DeliveryReceiptRequest.addTo(msg);
                updateDeliveryId(id, deliveryReceiptId);

                Log.e(TAG, "delivery Recipt ID:" + deliveryReceiptId);

                // The address is receiver_id again, read from the same cursor position as the one
                // passed to buildMessage.
                if (XmppConnectionManager.deliverMessage(cur.getString(cur.getColumnIndex("receiver_id")), msg)) {
                    Log.e(TAG, "Xmpp Message Successful ");
                    //after sent successfully mark status as sent
                    markSent(id);
                }
            }
        }
        cur.close();
    }


    /**
     * The body of the row under the cursor as the receiver decodes it.
     */
    public String messageBody(Cursor cur) {
        // The prefix is chosen by mimetype, ignoring case: an "image" row with server_url "a.jpg"
        // gives "img,a.jpg", while "contact" with message "x" gives "conx" because ccc, con and
        // Loc take no comma. An unlisted type, or a JSONException, leaves the result null.
        String type = cur.getString(cur.getColumnIndex("mimetype"));
        String messageBody = null;

        if (type.equalsIgnoreCase("message")) {
            try {
                // Text rows are wrapped in JSON: reply_id "7" and message "hi" give
                // ccc{"replyId":"7","message":"hi"}, keys in insertion order.
                messageBody = "ccc" + buildReplyJson(cur.getString(cur.getColumnIndex("reply_id")), cur.getString(cur.getColumnIndex("message")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equalsIgnoreCase("image")) {
            messageBody = "img," + cur.getString(cur.getColumnIndex("server_url"));
        } else if (type.equalsIgnoreCase("video")) {
            messageBody = "vid," + cur.getString(cur.getColumnIndex("server_url"));
        } else if (type.equalsIgnoreCase("contact")) {
            messageBody = "con" + cur.getString(cur.getColumnIndex("message"));
        } else if (type.equalsIgnoreCase("audio")) {
            messageBody = "aud," + cur.getString(cur.getColumnIndex("server_url"));
        } else if (type.equalsIgnoreCase("location")) {
            messageBody = "Loc" + cur.getString(cur.getColumnIndex("message"));
        } else if (type.equalsIgnoreCase("file")) {
            messageBody = "doc," + cur.getString(cur.getColumnIndex("server_url"));
        } else if (type.equalsIgnoreCase("link")) {
            messageBody = "lik," + cur.getString(cur.getColumnIndex("message"));
        } else if (type.equalsIgnoreCase("audiofile")) {
            messageBody = "auf," + cur.getString(cur.getColumnIndex("server_url"));
        }  else if (type.equalsIgnoreCase("video_message")) {
            messageBody = "vdm," + cur.getString(cur.getColumnIndex("server_url"));
        }
        return messageBody;
    }

    /**
     * org.json removes a key whose value is put as null, so a null reply_id yields JSON holding
     * only the message key.
     */
    public String buildReplyJson(String replyID, String message) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("replyId", replyID);
        jsonObj.put("message", message);
        return jsonObj.toString();
    }

    /**
     * Resends the record with the body that sendPendingMessages gives it; a missing record is
     * passed over.
     */
    public void resendRecord(Long recordId) {
        //get the record & build message and send again
        Cursor mcur = this.getContentResolver().query(MyContentProviders.conversationUri,
                ConversationTable.COLUMNS, "id" + "=" + recordId, null, null);
        if (!mcur.moveToFirst()) { mcur.close(); return; }
        String senderId = mcur.getString(mcur.getColumnIndex("sender_id"));
        String recieverId = mcur.getString(mcur.getColumnIndex("receiver_id"));

        long id = mcur.getLong(mcur.getColumnIndex("id"));

        // The query matches on id alone, ignoring delivery_status and message_state, so a row
        // already sent or marked deleted is sent again.
        Message msg = buildMessage(senderId, recieverId, messageBody(mcur));
        String deliveryReceiptId = DeliveryReceiptRequest.addTo(msg);

        updateDeliveryId(id, deliveryReceiptId);

        Log.e(TAG, "delivery Recipt ID:" + deliveryReceiptId);

        if (XmppConnectionManager.deliverMessage(recieverId, msg)) {

            Log.e(TAG, "Xmpp Message Successful ");
            //after sent successfully mark status as sent
            markSent(id);
        }

        mcur.close();
    }

    //build message to send over xmpp
    public Message buildMessage(String senderId, String recieverId, String messageText) {
        // Addresses are set as plain strings; the DeliveryReceipt extension carries this packet's
        // own id, and callers add the receipt request themselves.
        Message msg = new Message();
        msg.setFrom(senderId);
        msg.setTo(recieverId);
        msg.setBody(messageText);
        msg.setType(Message.Type.chat);
        msg.addExtension(new DeliveryReceipt(msg.getPacketID()));

        return msg;

    }

    /**
     * This update and markSent both match on id alone, with no message_state filter; an id with no
     * row changes nothing and raises no error.
     */
    public void updateDeliveryId(long recordId, String deliveryid) {
        ContentValues values = new ContentValues();
        values.put("delivery_s_id", deliveryid);

        this.getContentResolver().update(MyContentProviders.conversationUri
                , values, "id" + "=" + recordId, null);

    }

    /**
     * Callers reach this only after deliverMessage has returned true.
     */
    public void markSent(long id) {
        ContentValues values = new ContentValues();
        values.put("delivery_status", MessageStatus.sentStatus);

        this.getContentResolver().update(MyContentProviders.conversationUri
                , values, "id" + "=" + id, null);

    }
}
