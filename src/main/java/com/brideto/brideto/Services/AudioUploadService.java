/*
 * Sends a recorded audio file to the address held in AppConstants.urlAudioUpload, then tells the
 * receiver about it with an XMPP chat message, tracking each step on the message's row in the
 * conversation content provider. startUpload queues a fresh upload with all arguments in the
 * intent; startUploadFailed queues a retry that carries only the row id and rereads the rest from
 * the row. On either path the row must first accept the "upload_progres" state through
 * updateUploadState. A usable reply then stores the server path and "upload_success", and
 * sendChatMessage sends the body and stores the receipt id and sent status.
 */
package com.brideto.brideto.Services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.constants.AppConstants;
import app.constants.MessageStatus;
import app.model.ConversationTable;
import app.gallery.util.MultipartUploader;
import app.chat2.XmppConnectionManager;

import java.io.File;
import java.io.IOException;

import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * Being an IntentService, intents queued by the two static starters run in order on one background
 * thread, so the network upload and provider queries may block there.
 */
public class AudioUploadService extends IntentService
{
    // IntentService can perform, e.g. ACTION_uploadMessage
    private static final String ACTION_uploadMessage = "upload";
    /**
     * Retry action; it is matched ignoring case, unlike the upload action.
     */
    private static final String Action_uploadFailed = "uploadfailed";
    public static final String logTag = AudioUploadService.class.getSimpleName();

    public AudioUploadService() {
        super("Upload Service");
    }

    /**
     * Starts this service to perform action uploadMessage with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startUpload(Context context, String senderName, String receiverName, String fileName, String filePath, Long id, String Tag) {
        // Every argument travels as an extra; onHandleIntent reads the same keys, so renaming one
        // here needs the same change there.
        Intent intent = new Intent(context, AudioUploadService.class);
        intent.setAction(ACTION_uploadMessage);
        intent.putExtra("sender_name", senderName);
        intent.putExtra("receiver_name", receiverName);
        intent.putExtra("file_path", filePath);
        intent.putExtra("filename", fileName);
        intent.putExtra("id", id);
        intent.putExtra("tag",Tag);
        Log.e(logTag, "Upload service start Method!");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(logTag,"Intent of Audio upload service !");
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_uploadMessage.equals(action)) {
                final String senderName = intent.getStringExtra("sender_name");
                final String receiverName = intent.getStringExtra("receiver_name");
                final String fileName = intent.getStringExtra("filename");
                final String localFilePath = intent.getStringExtra("file_path");
                final String tag=intent.getStringExtra("tag");
                // getLongExtra falls back to 0 when the id is missing, and the update below then
                // looks for row 0.
                final Long id = intent.getLongExtra("id", 0);
                //update state as uploading
                int result = this.updateUploadState(id, "upload_progres", null);
                // A count of 1 from updateUploadState means the row exists and is not marked
                // deleted; otherwise nothing is uploaded.
                if (result == 1) {
                    //message is in database do it
                    //upload file
                    try {
                        // The endpoint comes from AppConstants, so this path and the retry path
                        // post to the same address.
                        String url = AppConstants.urlAudioUpload;
                        MultipartUploader multipartUploader = new MultipartUploader(url, "UTF-8");
                        multipartUploader.addFormField("file_name", fileName);
                        multipartUploader.addFormField("sender_name", senderName);
                        multipartUploader.addFormField("receiver_name", receiverName);
                        multipartUploader.addFilePart("file_contents", new File(localFilePath));
                        // finish() sends the form, with the file as file_contents, and returns the
                        // server's reply as text for the checks below.
                        String response = multipartUploader.finish();
                        Log.e(logTag, "File Upload Response:" + response);
                        // Trimming before comparing means whitespace around "0" or around the
                        // quoted path does not change the outcome.
                        response=response.trim();
                        // A reply too short to hold a quoted path is a failure like "0".
                        if (response.equalsIgnoreCase("0") || response.length() < 2) {
                            // No server_url is written on failure, because updateUploadState skips
                            // that column when given null.
                            this.updateUploadState(id, "upload_failed", null);
                        } else {
                            // Removes the first and last character of the trimmed reply, so
                            // "\"x.mp3\"" becomes "x.mp3".
                            response = response.substring(1, response.length() - 1);
                            //update database status
                            int updateResult = this.updateUploadState(id, "upload_success", response.trim());
                            // The success update also skips deleted rows; if the message was
                            // deleted during the upload, only a log line follows.
                            if (updateResult == 1) {
                                //send xmpp message
                                String metaMessage=tag+","+ response.trim();
                                // For tag "auf" and reply "\"k/n.amr\"", the body passed on is
                                // "auf,k/n.amr".
                                this.sendChatMessage(metaMessage, id);
                            } else {
                                Log.e(logTag, "Message is not in database");
                            }
                        }
                    }
                    catch(IOException e){
                        e.printStackTrace();
                        Log.e(logTag, "File Upload Failed !");
                        // An IOException from the form or the request puts the row in
                        // "upload_failed", from which startUploadFailed can retry it.
                        this.updateUploadState(id, "upload_failed", null);
                    }
                }
            }
            else if(Action_uploadFailed.equalsIgnoreCase(action))
            {
                Long id = intent.getLongExtra("id", 0);
                Uri uri = MyContentProviders.conversationUri;
                // Reads everything needed for the retry from the row; a missing row leaves nothing
                // to retry.
                Cursor cursor = this.getContentResolver().query(uri, ConversationTable.COLUMNS, "id=" + id, null, null);
                if (!cursor.moveToFirst()) { cursor.close(); return; }
                String senderName = cursor.getString(cursor.getColumnIndex("sender_id"));
                String receiverName=cursor.getString(cursor.getColumnIndex("receiver_id"));
                String fileName=cursor.getString(cursor.getColumnIndex("media_name"));
                // The retry sends the file found at the stored media_url path, under the stored
                // media_name.
                String filePath = cursor.getString(cursor.getColumnIndex("media_url"));
                String mimeType=cursor.getString(cursor.getColumnIndex("mimetype"));
                cursor.close();
                // The tag comes from the stored mimetype, case ignored: "audio" maps to "aud",
                // "audiofile" to "auf", anything else to null.
                String tag = mimeType.equalsIgnoreCase("audio") ? "aud"
                        : mimeType.equalsIgnoreCase("audiofile") ? "auf" : null;
                //update state as uploading
                int result = this.updateUploadState(id, "upload_progres", null);
                // Same gate as a fresh upload: a deleted or missing row is not uploaded.
                if (result == 1) {
                    //message is in database do it
                    //upload file
                    try {
                        MultipartUploader multipartUploader = new MultipartUploader(AppConstants.urlAudioUpload, "UTF-8");
                        multipartUploader.addFormField("file_name", fileName);
                        multipartUploader.addFormField("sender_name", senderName);
                        multipartUploader.addFormField("receiver_name", receiverName);
                        multipartUploader.addFilePart("file_contents", new File(filePath));

                        String response = multipartUploader.finish();
                        Log.e(logTag, "Audio Upload Response: " + response);
                        response=response.trim();
                        if (response.equalsIgnoreCase("0") || response.length() < 2) {
                            this.updateUploadState(id, "upload_failed", null);
                        } else {
                            // With mimetype "audio" and reply "\"a/c.mp3\"", server_url becomes
                            // "a/c.mp3" and the body sent is "aud,a/c.mp3".
                            response = response.substring(1, response.length() - 1);
                            //update database status
                            int updateResult = this.updateUploadState(id, "upload_success", response.trim());
                            if (updateResult == 1) {
                                //send xmpp message
                                String metaMessage=tag+","+response.trim();
                                this.sendChatMessage(metaMessage, id);
                            } else {
                                Log.e(logTag, "Message is not in database");
                            }
                        }
                    }
                    catch(IOException e){
                        e.printStackTrace();
                        Log.e(logTag, "Audio Upload Failed !");
                        this.updateUploadState(id, "upload_failed", null);
                    }
                }
            }
        }
    }

    /**
     * Queues a retry by row id only; the row must still hold sender, receiver, media name, media
     * path and mimetype.
     */
    public static void startUploadFailed(Context context,Long id)
    {
        Intent intent = new Intent(context, AudioUploadService.class);
        intent.setAction(Action_uploadFailed);
        intent.putExtra("id", id);
        context.startService(intent);

    }
    /**
     * Puts the state string into thumb_image and, if serverUrl is not null, the path into
     * server_url. The where clause joins in the id and keeps out rows whose message_state is
     * "deleted". Returns the number of rows changed, which callers check against 1.
     */
    public int updateUploadState (Long messageId, String state,String serverUrl) {
        ContentValues contentValues = new ContentValues();
        if(serverUrl != null)
            contentValues.put("server_url", serverUrl);
        contentValues.put("thumb_image", state);
        return this.getContentResolver().update(MyContentProviders.conversationUri, contentValues, "id=" + messageId + " AND message_state IS NOT \"deleted\" " , null);
    }

    /**
     * fileUrl carries the full body, such as "aud,a/c.mp3". Sender and receiver are taken from the
     * row with this id and become the from and to of a Smack chat message.
     */
    public void sendChatMessage(String fileUrl,long id)
    {
        String senderName,receiverName;
        Uri uri = MyContentProviders.conversationUri;
        Cursor cursor = this.getContentResolver().query(uri, ConversationTable.COLUMNS, "id=" + id, null, null);
        cursor.moveToFirst();
        senderName = cursor.getString(cursor.getColumnIndex("sender_id"));
        receiverName=cursor.getString(cursor.getColumnIndex("receiver_id"));
        //set data and message meta data
        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
        message.setFrom(senderName);
        message.setTo(receiverName);
        message.setBody(fileUrl);

        message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
        // A DeliveryReceipt extension is built from the message's own packet id, and
        // DeliveryReceiptRequest.addTo adds a receipt request and returns the id later written to
        // delivery_s_id.
        message.addExtension(new DeliveryReceipt(message.getPacketID()));
        String deliverySId = DeliveryReceiptRequest.addTo(message);
        Log.e(logTag, "Message:" + fileUrl);
        Log.e(logTag, "delivery Recipt ID:" + deliverySId);
        // The boolean from deliverMessage chooses sentStatus or unsentStatus; the receipt id is
        // saved in both cases.
        boolean deliveryResult = XmppConnectionManager.deliverMessage(receiverName, message);
        if (deliveryResult) {
            this.updateDeliveryStatus(deliverySId, MessageStatus.sentStatus, id);
        } else {
            this.updateDeliveryStatus(deliverySId, MessageStatus.unsentStatus, id);
        }
        cursor.close();
    }

    /**
     * Writes the receipt id and delivery status for the row. Unlike updateUploadState, this update
     * has no deleted filter, and its count is ignored.
     */
    public void updateDeliveryStatus(String deliverySId,String deliveryStatus,Long id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("delivery_s_id", deliverySId);
        contentValues.put("delivery_status", deliveryStatus);
        this.getContentResolver().update(MyContentProviders.conversationUri, contentValues, "id="+id , null);
    }

}
