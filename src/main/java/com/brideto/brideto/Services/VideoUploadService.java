/*
 * Uploads a chat video to AppConstants.urlVideoUpload as a multipart form and sends the returned
 * URL to the message's receiver as an XMPP chat message. Three actions share one flow: "upload"
 * takes sender, receiver and path from extras, while "uploadid" and "uploadfailed" read them from
 * the conversation row selected by id. updateUploadStatus records the state and URL on that row,
 * skipping rows whose message_state is "deleted". sendVideoMessage runs only when the success
 * update changed exactly one row; it re-reads the row to choose a body prefix from mimetype and
 * writes the delivery outcome back to the same row.
 */
package com.brideto.brideto.Services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.constants.AppConstants;
import app.constants.MessageStatus;
import app.model.ConversationTable;
import app.gallery.util.MultipartUploader;
import app.chat2.XmppConnectionManager;

import java.io.File;
import java.io.IOException;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class VideoUploadService extends IntentService {
    public static final String TAG = VideoUploadService.class.getSimpleName();

    public VideoUploadService() {
        super("Upload Service");
    }

    /**
     * Queues an "upload" action. These extra keys must match the ones the "upload" branch of
     * onHandleIntent reads.
     */
    public static void startUpload(Context context, String senderId, String receiverId, String fileName, String filePath,Long id) {
        Intent intent = new Intent(context, VideoUploadService.class);
        intent.setAction("upload");
        intent.putExtra("sender_name", senderId);
        intent.putExtra("receiver_name", receiverId);
        intent.putExtra("file_path", filePath);
        intent.putExtra("filename", fileName);
        intent.putExtra("id",id);
        Log.e(TAG,"Upload service start Method!");
        context.startService(intent);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.e(TAG,"On Destroy");
    }

    /**
     * Handles one intent at a time on the worker thread. Unlike the status upload, sender_name and
     * receiver_name carry the stored ids unchanged and no user_name is sent.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.e(TAG,"Intent of upload service !");
        if (intent != null){
            final String action = intent.getAction();
            if ("upload".equals(action)){
                String senderId = intent.getStringExtra("sender_name");
                String receiverId = intent.getStringExtra("receiver_name");
                String filename = intent.getStringExtra("filename");
                String filePath = intent.getStringExtra("file_path");
                long id = intent.getLongExtra("id",0);
                // continue only if the message record was updated
                if (updateUploadStatus(id,"upload_progres",null) == 1){
                    try {
                        MultipartUploader multipartUploader = new MultipartUploader(AppConstants.urlVideoUpload,"UTF-8");
                        multipartUploader.addFormField("file_name",filename);
                        multipartUploader.addFormField("sender_name",senderId);
                        multipartUploader.addFormField("receiver_name",receiverId);
                        multipartUploader.addFilePart("file_contents",new File(filePath));
                        String imageResponse = multipartUploader.finish();
                        Log.e(TAG, "Video Upload Response: "+imageResponse);

                        // Only a trimmed reply of "0" counts as refusal; a reply of " 0\n" fails,
                        // but an empty reply is stored as server_url "" and sent as the URL.
                        if (imageResponse.trim().equalsIgnoreCase("0")) {
                            updateUploadStatus(id,"upload_failed",null);
                        } else {
                            if (updateUploadStatus(id,"upload_success",imageResponse.trim()) == 1) {
                                sendVideoMessage(imageResponse.trim(),id);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Video Upload Failed !");
                        updateUploadStatus(id,"upload_failed",null);
                    }
                }

            } else if ("uploadid".equalsIgnoreCase(action)) {
                long id = intent.getLongExtra("id",0);
                // The file path comes from the row's media_url column; the file_path extra set by
                // startUploadById is not read here.
                Cursor cursor = getContentResolver().query(MyContentProviders.conversationUri, ConversationTable.COLUMNS, "id=" + id, null, null);
                if (cursor != null){
                    if (!cursor.moveToFirst()) { cursor.close(); return; }

                    String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
                    String receiverId = cursor.getString(cursor.getColumnIndex("receiver_id"));
                    String filename = cursor.getString(cursor.getColumnIndex("media_name"));
                    String filePath = cursor.getString(cursor.getColumnIndex("media_url"));
                    cursor.close();

                    // The update count is ignored, so the upload runs even for a deleted row. The
                    // later success update still filters deleted rows, so it returns 0 and no
                    // message is sent for them.
                    updateUploadStatus(id,"upload_progres",null);

                    try {
                        MultipartUploader multipartUploader = new MultipartUploader(AppConstants.urlVideoUpload,"UTF-8");
                        multipartUploader.addFormField("file_name",filename);
                        multipartUploader.addFormField("sender_name",senderId);
                        multipartUploader.addFormField("receiver_name",receiverId);
                        multipartUploader.addFilePart("file_contents",new File(filePath));
                        String imageResponse = multipartUploader.finish();
                        Log.e(TAG, "Video Upload Response: "+imageResponse);

                        if (imageResponse.trim().equalsIgnoreCase("0")) {
                            updateUploadStatus(id,"upload_failed",null);
                        } else {
                            if (updateUploadStatus(id,"upload_success",imageResponse.trim()) == 1) {
                                sendVideoMessage(imageResponse.trim(),id);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Video Upload Failed !");
                        updateUploadStatus(id,"upload_failed",null);
                    }
                }
            } else if ("uploadfailed".equalsIgnoreCase(action)) {
                long id = intent.getLongExtra("id",0);
                // Reads the row like "uploadid", but, like "upload", uploads only when the
                // upload_progres update changes exactly one row.
                Cursor cursor = getContentResolver().query(MyContentProviders.conversationUri, ConversationTable.COLUMNS, "id=" + id, null, null);
                if (cursor != null){
                    if (!cursor.moveToFirst()) { cursor.close(); return; }

                    String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
                    String receiverId = cursor.getString(cursor.getColumnIndex("receiver_id"));
                    String filename = cursor.getString(cursor.getColumnIndex("media_name"));
                    String filePath = cursor.getString(cursor.getColumnIndex("media_url"));
                    cursor.close();
                    // continue only if the message record was updated
                    if (updateUploadStatus(id,"upload_progres",null) == 1){
                        try {
                            MultipartUploader multipartUploader = new MultipartUploader(AppConstants.urlVideoUpload,"UTF-8");
                            multipartUploader.addFormField("file_name",filename);
                            multipartUploader.addFormField("sender_name",senderId);
                            multipartUploader.addFormField("receiver_name",receiverId);
                            multipartUploader.addFilePart("file_contents",new File(filePath));
                            String imageResponse = multipartUploader.finish();
                            Log.e(TAG, "Video Upload Response: "+imageResponse);

                            if (imageResponse.trim().equalsIgnoreCase("0")) {
                                updateUploadStatus(id,"upload_failed",null);
                            } else {
                                if (updateUploadStatus(id,"upload_success",imageResponse.trim()) == 1) {
                                    sendVideoMessage(imageResponse.trim(),id);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "Video Upload Failed !");
                            updateUploadStatus(id,"upload_failed",null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e(TAG,"On Task Removed");
    }

    /**
     * Queues "uploadid". The handler uses only the id and takes every other field from the
     * conversation row.
     */
    public static void startUploadById(Context context, Long id, String filePath) {
        Intent intent = new Intent(context, VideoUploadService.class);
        intent.setAction("uploadid");
        intent.putExtra("file_path", filePath);
        intent.putExtra("id",id);
        context.startService(intent);
    }

    /**
     * Queues "uploadfailed" with just the id. The handler re-reads the row and uploads again only
     * if the upload_progres update changes one row.
     */
    public static void notifyUploadFailed(Context context, Long id) {
        Intent intent = new Intent(context, VideoUploadService.class);
        intent.setAction("uploadfailed");
        intent.putExtra("id",id);
        context.startService(intent);
    }

    /**
     * Writes the state into the thumb_image column and the trimmed reply, unstripped, into
     * server_url, then returns the updated row count. IS NOT also matches a NULL message_state, so
     * only rows explicitly marked "deleted" are skipped, and for those every call returns 0.
     */
    public int updateUploadStatus(Long id, String state, String serverUrl) {
        ContentValues values = new ContentValues();
        if (serverUrl != null) {
            values.put("server_url", serverUrl);
        }
        values.put("thumb_image", state);

        return getContentResolver().update(MyContentProviders.conversationUri, values, "id=" + id
                + " AND message_state IS NOT \"deleted\" ", null);
    }

    /**
     * Re-queries the row for sender, receiver and mimetype. Example: mimetype "video_message" with
     * URL U gives the body "vdm,U", "video" gives "vid,U", and any other mimetype sends U bare.
     */
    public void sendVideoMessage(String url, long id) {
        Cursor cur = getContentResolver().query(MyContentProviders.conversationUri, ConversationTable.COLUMNS, "id=" + id, null, null);
        cur.moveToFirst();
        String sender = cur.getString(cur.getColumnIndex("sender_id"));
        String recipient = cur.getString(cur.getColumnIndex("receiver_id"));
        String mimetype = cur.getString(cur.getColumnIndex("mimetype"));
        String messageBody = url;

        if (mimetype.equalsIgnoreCase("video")) {
            messageBody = "vid," + messageBody;
        } else if (mimetype.equalsIgnoreCase("video_message")) {
            messageBody = "vdm," + messageBody;
        }

        Message message = new Message();
        message.setFrom(sender);
        message.setTo(recipient);
        message.setBody(messageBody);
        message.setType(Message.Type.chat);

        // The id returned by DeliveryReceiptRequest.addTo is what updateDeliveryStatus stores as
        // delivery_s_id.
        DeliveryReceipt dr = new DeliveryReceipt(message.getPacketID());
        message.addExtension(dr);
        String DRR = DeliveryReceiptRequest.addTo(message);
        Log.e(TAG, "Message:" + messageBody);
        Log.e(TAG, "delivery Recipt ID:" + DRR);
        // The boolean from deliverMessage selects sentStatus or unsentStatus. The cursor is closed
        // only after the send.
        if (XmppConnectionManager.deliverMessage(recipient, message)) {
            updateDeliveryStatus(DRR, MessageStatus.sentStatus, id);
        } else {
            updateDeliveryStatus(DRR, MessageStatus.unsentStatus, id);
        }

        cur.close();
    }

    /**
     * Writes delivery_status here, unlike the delivery_s column used for statuses, and without the
     * deleted-row filter that updateUploadStatus applies.
     */
    public void updateDeliveryStatus(String deliverId, String deliveryStatus, Long id) {
        ContentValues values = new ContentValues();
        values.put("delivery_s_id", deliverId);
        values.put("delivery_status", deliveryStatus);
        getContentResolver().update(MyContentProviders.conversationUri, values, "id=" + id,null);
    }
}
