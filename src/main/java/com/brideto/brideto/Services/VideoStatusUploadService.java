/*
 * Uploads a video status to AppConstants.urlVideoUpload as a multipart form. Once the server
 * returns a URL, it sends that URL as an XMPP chat message to each roster contact flagged as an
 * app user. onHandleIntent handles three actions: "upload" takes its fields from intent extras,
 * while "uploadid" and "uploadfailed" read them from the status row selected by id.
 * updateStatusState moves the row's status_state from upload_progres to upload_success or
 * upload_failed, and sending starts only after the success state and URL were written to exactly
 * one row. Each send is recorded on the status row and as a new row under statusViewUri.
 */
package com.brideto.brideto.Services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.constants.AppConstants;
import app.constants.MessageStatus;
import app.model.StatusEntry;
import app.gallery.util.MultipartUploader;
import app.chat2.XmppConnectionManager;
import app.chat2.IdFormatter;
import app.prefs.AppPreferences;

import java.io.File;
import java.io.IOException;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class VideoStatusUploadService extends IntentService {
    public static final String TAG = VideoStatusUploadService.class.getSimpleName();

    public VideoStatusUploadService() {
        // IntentService uses this name for its worker thread; VideoUploadService passes the same
        // name.
        super("Upload Service");
    }

    /**
     * Queues an "upload" action. The extra keys set here are the ones the "upload" branch of
     * onHandleIntent reads back, so renaming a key means changing both places.
     */
    public static void startUpload(Context context, String senderId, String receiverId, String fileName, String filePath,Long id) {
        Intent intent = new Intent(context, VideoStatusUploadService.class);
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
     * Runs on the IntentService worker thread, one intent at a time, so the blocking upload and
     * the roster loop below stay off the main thread. An intent with no action or an unrecognised
     * action does nothing.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.e(TAG,"Intent of upload service !");
        if (intent != null){
            final String action = intent.getAction();
            // Only this action is matched case-sensitively; "uploadid" and "uploadfailed" use
            // equalsIgnoreCase.
            if ("upload".equals(action)){
                String senderId = intent.getStringExtra("sender_name");
                // The receiver extra is read but not kept; the form's receiver_name field below
                // gets senderId instead.
                intent.getStringExtra("receiver_name");
                String filename = intent.getStringExtra("filename");
                String filePath = intent.getStringExtra("file_path");
                // A missing id extra reads as 0.
                long id = intent.getLongExtra("id",0);
                // continue only if the status record was updated
                if (updateStatusState(id,"upload_progres",null) == 1){
                    try {
                        // finish() sends the form and returns the reply checked below. An
                        // IOException from adding the file part or sending falls into the catch,
                        // which marks the row upload_failed.
                        MultipartUploader multipartUploader = new MultipartUploader(AppConstants.urlVideoUpload,"UTF-8");
                        multipartUploader.addFormField("file_name",filename);
                        // sender_name is the local account's jid passed through IdFormatter, not
                        // the senderId extra; that extra goes into receiver_name.
                        multipartUploader.addFormField("sender_name",IdFormatter.format(AppPreferences.getInstance().getJid()));
                        multipartUploader.addFormField("receiver_name",senderId);
                        multipartUploader.addFilePart("file_contents",new File(filePath));
                        multipartUploader.addFormField("user_name",AppPreferences.getInstance().getUserName());
                        String imageResponse = multipartUploader.finish();
                        Log.e(TAG, "Video Upload Response: "+imageResponse);

                        // A reply of exactly "0" after trimming means the server refused the
                        // upload, and so does one too short to hold the URL in its wrapping
                        // characters. Any other reply is taken as the stored URL.
                        if (imageResponse.trim().equalsIgnoreCase("0") || imageResponse.trim().length() < 2) {
                            // No URL is passed on failure, so status_download_url keeps whatever
                            // it held.
                            updateStatusState(id,"upload_failed",null);
                        } else {
                            // Example: a trimmed reply "[abc]" (5 characters) is stored as "abc"
                            // by updateStatusState, while sendStatusToContacts still receives
                            // "[abc]" with its wrapping characters.
                            if (updateStatusState(id,"upload_success",imageResponse.trim()) == 1) {
                                sendStatusToContacts(imageResponse.trim(),id,senderId);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Video Upload Failed !");
                        updateStatusState(id,"upload_failed",null);
                    }
                }

            } else if ("uploadid".equalsIgnoreCase(action)) {
                long id = intent.getLongExtra("id",0);
                // Reads the source fields from the status row (statusesUri), where the state is
                // written too. The id is concatenated into the selection, so it must stay numeric.
                Cursor cursor = getContentResolver().query(MyContentProviders.statusesUri, StatusEntry.COLUMNS, "id=" + id, null, null);
                // A null cursor ends the action without changing the row.
                if (cursor != null){
                    // With no matching row there is nothing to upload.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }

                    String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
                    // A status has no receiver: the form's receiver_name is the sender, as in "upload".
                    String receiverId = senderId;
                    String filename = cursor.getString(cursor.getColumnIndex("media_name"));
                    String filePath = cursor.getString(cursor.getColumnIndex("status_media_path"));
                    // The cursor is closed before the upload, so it is not held open during the
                    // network call.
                    cursor.close();

                    // Unlike "upload" and "uploadfailed", this branch ignores the update count, so
                    // it uploads even when no row took the upload_progres state. It also sends no
                    // user_name field.
                    updateStatusState(id,"upload_progres",null);

                    try {
                        MultipartUploader multipartUploader = new MultipartUploader(AppConstants.urlVideoUpload,"UTF-8");
                        multipartUploader.addFormField("file_name",filename);
                        multipartUploader.addFormField("sender_name",IdFormatter.format(AppPreferences.getInstance().getJid()));
                        multipartUploader.addFormField("receiver_name",receiverId);
                        multipartUploader.addFilePart("file_contents",new File(filePath));
                        String imageResponse = multipartUploader.finish();
                        Log.e(TAG, "Video Upload Response: "+imageResponse);

                        // Same rule as in "upload". The length check also guards
                        // updateStatusState, whose substring(1, length - 1) would throw on a
                        // one-character reply.
                        if (imageResponse.trim().equalsIgnoreCase("0") || imageResponse.trim().length() < 2) {
                            updateStatusState(id,"upload_failed",null);
                        } else {
                            if (updateStatusState(id,"upload_success",imageResponse.trim()) == 1) {
                                sendStatusToContacts(imageResponse.trim(),id,senderId);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Video Upload Failed !");
                        updateStatusState(id,"upload_failed",null);
                    }
                }
            } else if ("uploadfailed".equalsIgnoreCase(action)) {
                long id = intent.getLongExtra("id",0);
                // Reads the row the same way as "uploadid". Like "upload", though, it proceeds
                // only when the upload_progres update changes exactly one row, and here user_name
                // is added before the file part.
                Cursor cursor = getContentResolver().query(MyContentProviders.statusesUri, StatusEntry.COLUMNS, "id=" + id, null, null);
                if (cursor != null){
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }

                    String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
                    String receiverId = senderId;
                    String filename = cursor.getString(cursor.getColumnIndex("media_name"));
                    String filePath = cursor.getString(cursor.getColumnIndex("status_media_path"));
                    cursor.close();
                    // continue only if the status record was updated
                    if (updateStatusState(id,"upload_progres",null) == 1){
                        try {
                            MultipartUploader multipartUploader = new MultipartUploader(AppConstants.urlVideoUpload,"UTF-8");
                            multipartUploader.addFormField("file_name",filename);
                            multipartUploader.addFormField("sender_name",IdFormatter.format(AppPreferences.getInstance().getJid()));
                            multipartUploader.addFormField("receiver_name",receiverId);
                            multipartUploader.addFormField("user_name",AppPreferences.getInstance().getUserName());
                            multipartUploader.addFilePart("file_contents",new File(filePath));
                            String imageResponse = multipartUploader.finish();
                            Log.e(TAG, "Video Upload Response: "+imageResponse);

                            if (imageResponse.trim().equalsIgnoreCase("0") || imageResponse.trim().length() < 2) {
                                updateStatusState(id,"upload_failed",null);
                            } else {
                                if (updateStatusState(id,"upload_success",imageResponse.trim()) == 1) {
                                    sendStatusToContacts(imageResponse.trim(),id,senderId);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "Video Upload Failed !");
                            updateStatusState(id,"upload_failed",null);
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
     * Returns the ContentResolver's count of updated rows, which callers compare with 1. Only the
     * success call passes a URL, so status_download_url is written in the same update that sets
     * upload_success.
     */
    public int updateStatusState(Long id, String state, String serverUrl) {
        ContentValues values = new ContentValues();
        if (serverUrl != null) {
            // drop the first and last character of the server response
            values.put("status_download_url", serverUrl.substring(1,serverUrl.length()-1));
        }
        values.put("status_state", state);

        return getContentResolver().update(MyContentProviders.statusesUri, values, "id=" + id,null);
    }

    /**
     * Builds the body once as "siv," plus the given URL; for "[abc]" the body is "siv,[abc]". It
     * then sends one message for each roster row whose appuser equals "1" ignoring case, skipping
     * null or other values. userName becomes each message's from field.
     */
    public void sendStatusToContacts(String serverUrl,long id,String userName) {
        String statusBody = "siv," + serverUrl;

        String[] projection_friends = {"id", "name", "appuser", "jabber_id", "profile_pic", "number", "short_name"};
        CursorLoader cursorLoader = new CursorLoader(HeyPickupApplication.getInstance(), MyContentProviders.rosterUri, projection_friends, null, null, null);
        // Calling loadInBackground directly runs the roster query synchronously on the calling
        // worker thread, without a LoaderManager.
        Cursor cur = cursorLoader.loadInBackground();

        // An empty roster sends nothing, and the cursor is still closed below.
        if (cur.moveToFirst()) {
            do {
                if (cur.getString(cur.getColumnIndex("appuser")) != null && cur.getString(cur.getColumnIndex("appuser")).equalsIgnoreCase("1")) {
                    Log.e(TAG, "Status message sending to: " + cur.getString(cur.getColumnIndex("name")));
                    sendStatusMessage(userName, cur.getString(cur.getColumnIndex("jabber_id")), statusBody,id);
                }
            } while (cur.moveToNext());
        }
        cur.close();
    }

    /**
     * Each send overwrites the receipt id on the single status row, so after the loop the row
     * holds the last contact's receipt. A per-contact row is added through statusViewUri.
     */
    private void sendStatusMessage(String from, String to, String messageBody,long id) {
        Message message = new Message();
        message.setFrom(from);
        message.setTo(to);
        message.setBody(messageBody);
        message.setType(Message.Type.chat);

        // The message carries a DeliveryReceipt built from its own packet id and a receipt
        // request. The id returned by DeliveryReceiptRequest.addTo is the one stored as
        // delivery_s_id.
        DeliveryReceipt dr = new DeliveryReceipt(message.getPacketID());
        message.addExtension(dr);
        String DRR = DeliveryReceiptRequest.addTo(message);
        Log.e(TAG, "Message:" + messageBody);
        Log.e(TAG, "delivery Recipt ID:" + DRR);
        // Whatever deliverMessage returns, one update of the status row and one statusViewUri
        // insert follow, so every contact attempt leaves a per-contact row.
        if (XmppConnectionManager.deliverMessage(to, message)) {
            updateDeliveryReceipt(DRR, MessageStatus.sentStatus, id);
            insertDeliveryStatus(DRR, MessageStatus.sentStatus, id, from, to);
        } else {
            // On failure both are marked unsent.
            updateDeliveryReceipt(DRR, MessageStatus.unsentStatus, id);
            insertDeliveryStatus(DRR, MessageStatus.unsentStatus, id, from, to);
        }
    }

    /**
     * Writes delivery_s_id and delivery_s on the status row, replacing earlier values; the update
     * count is not used.
     */
    public void updateDeliveryReceipt(String deliverId, String deliveryStatus, Long id) {
        ContentValues values = new ContentValues();
        values.put("delivery_s_id", deliverId);
        values.put("delivery_s", deliveryStatus);
        getContentResolver().update(MyContentProviders.statusesUri, values, "id=" + id,null);
    }

    /**
     * Adds one row tying the status id and receipt id to the sender and the contact's jabber id,
     * with sent or unsent state.
     */
    private void insertDeliveryStatus(String deliverId, String deliveryStatus, Long status_id,String senderId,String userId) {
        ContentValues values = new ContentValues();
        values.put("status_id", status_id);
        values.put("delivery_s_id", deliverId);
        values.put("delivery_s", deliveryStatus);
        values.put("sender_id", senderId);
        values.put("receiver_id", userId);
        getContentResolver().insert(MyContentProviders.statusViewUri, values);
    }
}
