/*
 * Uploads a document attached to a chat message and then sends the receiver an XMPP message naming
 * it, recording progress on the message's row in the conversation content provider. startUpload
 * queues an upload with its arguments in the intent, and startUploadFailed queues a retry that
 * rereads them from the row by id. Each path prefixes the file name with a generated token, sets
 * state "upload_progres", and posts a multipart form. On a usable reply it stores
 * "serverPath;localName" as server_url, then sendChatMessage sends "doc,serverPath;localName" and
 * records the delivery status.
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

import app.constants.MessageStatus;
import app.model.ConversationTable;
import app.gallery.util.AppUtils;
import app.gallery.util.MultipartUploader;
import app.chat2.XmppConnectionManager;

import java.io.File;
import java.io.IOException;

import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * Intents from both static starters are handled one after another on the IntentService worker
 * thread, so blocking calls in onHandleIntent do not run on the main thread.
 */
public class FileUploadService extends IntentService
{
    // IntentService can perform, e.g. ACTION_uploadMessage
    private static final String ACTION_uploadMessage = "upload";
    /**
     * Retry action, carrying only the row id; onHandleIntent compares it ignoring case.
     */
    private static final String Action_uploadFailed = "uploadfailed";
    public static final String logTag = FileUploadService.class.getSimpleName();

    public FileUploadService() {
        super("Upload Service");
    }

    /**
     * Starts this service to perform action uploadMessage with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startUpload(Context context, String senderName, String receiverName, String fileName, String filePath, Long id) {
        // No tag is passed, because every message from this service is sent with the fixed "doc"
        // prefix. The extra keys must match those read in onHandleIntent.
        Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction(ACTION_uploadMessage);
        intent.putExtra("sender_name", senderName);
        intent.putExtra("receiver_name", receiverName);
        intent.putExtra("file_path", filePath);
        intent.putExtra("filename", fileName);
        intent.putExtra("id", id);
        Log.e(logTag, "Upload service start Method!");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(logTag,"Intent of File upload service !");
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_uploadMessage.equals(action)) {
                final String senderName = intent.getStringExtra("sender_name");
                final String receiverName = intent.getStringExtra("receiver_name");
                String fileName = intent.getStringExtra("filename");
                final String localFilePath = intent.getStringExtra("file_path");
                // A missing id becomes 0, and the state update then looks for the row with id 0.
                final Long id = intent.getLongExtra("id", 0);
                // The value from AppUtils.generateRandomToken is prepended only to the name sent
                // to the server; the name in the chat body is the local file's own name, read
                // below.
                fileName=AppUtils.generateRandomToken()+fileName;
                //update state as uploading
                int result = this.updateUploadState(id, "upload_progres", null);
                // A count of 1 means the row exists and is not marked deleted; otherwise nothing
                // is uploaded and the row is left as it was.
                if (result == 1) {
                    //message is in database do it
                    //upload file
                    String response;
                    try {
                        MultipartUploader multipartUploader = new MultipartUploader("https://mm1.messenger.example/webpath1/documents.php", "UTF-8");
                        multipartUploader.addFormField("file_name", fileName);
                        multipartUploader.addFormField("sender_name", senderName);
                        multipartUploader.addFormField("receiver_name", receiverName);
                        multipartUploader.addFilePart("file_contents", new File(localFilePath));
                        // finish() sends the form, with the document as file_contents, and returns
                        // the server's reply text.
                        response = multipartUploader.finish();
                        // The last segment of the local path, without the token, is what follows
                        // the semicolon in server_url and in the chat body.
                        String filename=new File(localFilePath).getName();
                        Log.e(logTag, "File Upload Response: " + response);
                        // Trimming first means surrounding whitespace neither hides a "0" nor
                        // becomes one of the characters removed below.
                        response=response.trim();
                        if (response.equalsIgnoreCase("0") || response.length() < 2) {
                            // Without a path, only the state changes, since updateUploadState
                            // writes no server_url for null.
                            this.updateUploadState(id, "upload_failed", null);
                        } else {
                            // Drops the reply's first and last character, for example
                            // "\"d/x.pdf\"" becomes "d/x.pdf"; a shorter reply failed above.
                            response = response.substring(1, response.length() - 1);
                            //update database status
                            int updateResult = this.updateUploadState(id, "upload_success", response.trim()+";"+filename);
                            // If the row was deleted during the upload, the update changes nothing
                            // and no chat message goes out.
                            if (updateResult == 1) {
                                //send xmpp message
                                String metaMessage="doc"+","+ response.trim()+";"+filename;
                                // From local file "/sdcard/Download/r.pdf" and reply
                                // "\"d/x.pdf\"", server_url is "d/x.pdf;r.pdf" and the body sent
                                // is "doc,d/x.pdf;r.pdf".
                                this.sendChatMessage(metaMessage, id);
                            } else {
                                Log.e(logTag, "Message is not in database");
                            }
                        }

                    }
                    catch(IOException e){
                        e.printStackTrace();
                        Log.e(logTag, "File Upload Failed !");
                        // The failed state lets startUploadFailed retry this row later.
                        this.updateUploadState(id, "upload_failed", null);
                    }
                }
            }
            else if(Action_uploadFailed.equalsIgnoreCase(action))
            {
                Long id = intent.getLongExtra("id", 0);
                Uri uri = MyContentProviders.conversationUri;
                // The retry reads the original arguments from the row; a missing row leaves
                // nothing to retry.
                Cursor cursor = this.getContentResolver().query(uri, ConversationTable.COLUMNS, "id=" + id, null, null);
                if (!cursor.moveToFirst()) { cursor.close(); return; }
                String senderName = cursor.getString(cursor.getColumnIndex("sender_id"));
                String receiverName=cursor.getString(cursor.getColumnIndex("receiver_id"));
                String fileName=cursor.getString(cursor.getColumnIndex("media_name"));
                // media_url is taken as the local path of the document to send again, and
                // media_name is prefixed with the result of generateRandomToken before it is
                // posted.
                String filePath = cursor.getString(cursor.getColumnIndex("media_url"));
                fileName=AppUtils.generateRandomToken()+fileName;
                cursor.close();
                //update state as uploading
                int result = this.updateUploadState(id, "upload_progres", null);
                if (result == 1) {
                    //message is in database do it
                    //upload file
                    try {
                        MultipartUploader multipartUploader = new MultipartUploader("https://mm1.messenger.example/webpath1/documents.php", "UTF-8");
                        multipartUploader.addFormField("file_name", fileName);
                        multipartUploader.addFormField("sender_name", senderName);
                        multipartUploader.addFormField("receiver_name", receiverName);
                        multipartUploader.addFilePart("file_contents", new File(filePath));

                        String response = multipartUploader.finish();
                        Log.e(logTag, "File Upload Response: " + response);
                        response=response.trim();
                        if (response.equalsIgnoreCase("0") || response.length() < 2) {
                            this.updateUploadState(id, "upload_failed", null);
                        } else {
                            // The local file name is taken only once the reply is usable, and is
                            // joined to the server path as on the first path.
                            String filename=new File(filePath).getName();
                            response = response.substring(1, response.length() - 1);
                            //update database status
                            int updateResult = this.updateUploadState(id, "upload_success", response.trim()+";"+filename);
                            if (updateResult == 1) {
                                //send xmpp message
                                String metaMessage="doc"+","+ response.trim()+";"+filename;
                                this.sendChatMessage(metaMessage, id);
                            } else {
                                Log.e(logTag, "Message is not in database");
                            }
                        }
                    }
                    catch(IOException e){
                        e.printStackTrace();
                        Log.e(logTag, "Video Upload Failed !");
                        // Any IOException returns the row to "upload_failed".
                        this.updateUploadState(id, "upload_failed", null);
                    }
                }
            }
        }
    }

    /**
     * Queues a retry for one row id; the row must still hold sender, receiver, media name and
     * local path.
     */
    public static void startUploadFailed(Context context,Long id)
    {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction(Action_uploadFailed);
        intent.putExtra("id", id);
        context.startService(intent);

    }
    /**
     * Stores the state in thumb_image and, for a non-null serverUrl, the "path;name" string in
     * server_url. The id is joined into the where clause, which leaves out rows whose
     * message_state is "deleted". The changed-row count is returned for the callers' check against
     * 1.
     */
    public int updateUploadState (Long messageId, String state,String serverUrl) {
        ContentValues contentValues = new ContentValues();
        if(serverUrl != null)
            contentValues.put("server_url", serverUrl);
        contentValues.put("thumb_image", state);
        return this.getContentResolver().update(MyContentProviders.conversationUri, contentValues, "id=" + messageId + " AND message_state IS NOT \"deleted\" " , null);
    }

    /**
     * fileUrl is the whole "doc,path;name" body. Sender and receiver are read from the row with
     * this id, and a Smack chat message is built from them.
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
        // The message carries a DeliveryReceipt extension with its own packet id plus a receipt
        // request; DeliveryReceiptRequest.addTo returns that request's id for delivery_s_id.
        message.addExtension(new DeliveryReceipt(message.getPacketID()));
        String deliverySId = DeliveryReceiptRequest.addTo(message);
        Log.e(logTag, "Message:" + fileUrl);
        Log.e(logTag, "delivery Recipt ID:" + deliverySId);
        // sentStatus is stored when deliverMessage returns true and unsentStatus otherwise, each
        // with the receipt id.
        boolean deliveryResult = XmppConnectionManager.deliverMessage(receiverName, message);
        if (deliveryResult) {
            this.updateDeliveryStatus(deliverySId, MessageStatus.sentStatus, id);
        } else {
            this.updateDeliveryStatus(deliverySId, MessageStatus.unsentStatus, id);
        }
        cursor.close();
    }

    /**
     * Saves the receipt id and status by id alone. Unlike updateUploadState, it has no deleted
     * filter and returns no count.
     */
    public void updateDeliveryStatus(String deliverySId,String deliveryStatus,Long id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("delivery_s_id", deliverySId);
        contentValues.put("delivery_status", deliveryStatus);
        this.getContentResolver().update(MyContentProviders.conversationUri, contentValues, "id="+id , null);
    }

}
