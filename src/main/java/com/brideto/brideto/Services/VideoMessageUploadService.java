/*
 * Uploads a video file for a conversation row as a multipart POST, then announces it over XMPP.
 * The "upload" action takes sender, receiver, file name and path from the intent, while "uploadid"
 * and "uploadfailed" read them from the row with the given id; all three then run the same upload
 * sequence. Progress is kept in the row's thumb_image column as upload_progres, upload_failed or
 * upload_success, written by updateMediaStatus. Its returned row count gates later steps, since it
 * matches nothing once the row is marked deleted. After a successful upload the server's file name
 * goes to server_url, and sendVideoMessage sends it and records the receipt id and status.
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
import app.gallery.util.MultipartUploader;
import app.chat2.XmppConnectionManager;

import java.io.File;
import java.io.IOException;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class VideoMessageUploadService extends IntentService {

    public static final String TAG= VideoMessageUploadService.class.getSimpleName();
    public VideoMessageUploadService() {
        super("Upload Service");
    }

    /**
     * Passing a Long selects putExtra(String, Serializable); getLongExtra still reads it back,
     * because the stored value is a Long.
     */
    public static void startUpload(Context context, String sendername, String recievername, String filename, String filepath,Long id) {
        Intent intent = new Intent(context, VideoMessageUploadService.class);
        intent.setAction("upload");
        intent.putExtra("sender_name",sendername);
        intent.putExtra("receiver_name",recievername);
        intent.putExtra("file_path",filepath);
        intent.putExtra("filename",filename);
        intent.putExtra("id",id);
        Log.e(TAG,"Upload service start Method!");
        context.startService(intent);
    }

    public static void startUploadById(Context context,Long id,String filepath) {
        Intent intent = new Intent(context, VideoMessageUploadService.class);
        intent.setAction("uploadid");
        intent.putExtra("file_path",filepath);
        intent.putExtra("id",id);
        context.startService(intent);
    }
    public static void startUploadFailed(Context context,Long id) {
        Intent intent = new Intent(context, VideoMessageUploadService.class);
        intent.setAction("uploadfailed");
        intent.putExtra("id",id);
        context.startService(intent);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG,"On Destroy Called");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG,"Intent of Video Message upload service !");
        if (intent != null) {
            final String action = intent.getAction();
            if ("upload".equals(action)) {
                String sendername = intent.getStringExtra("sender_name");
                String recievername = intent.getStringExtra("receiver_name");
                String filename = intent.getStringExtra("filename");
                String filepath = intent.getStringExtra("file_path");
                // A missing id gives 0, which matches no row, so the progress update returns 0 and
                // nothing is uploaded.
                long id = intent.getLongExtra("id", 0);
                // The upload starts only if marking progress changed exactly one row, so a deleted
                // or missing row is never uploaded on this path.
                if(updateMediaStatus(id,"upload_progres",null)==1)
                {
                    try {
                            MultipartUploader multipart = new MultipartUploader("https://media.example/webpath1/video_message.php", "UTF-8");
                        multipart.addFormField("file_name", filename);
                        multipart.addFormField("sender_name", sendername);
                        multipart.addFormField("receiver_name", recievername);
                        multipart.addFilePart("file_contents", new File(filepath));
                        String response = multipart.finish();
                        Log.e(TAG, "Video Upload Response: " + response);

                        // Only the exact trimmed reply "0" counts as failure; any other text,
                        // including an empty reply, is taken as the server file name.
                        if (response.trim().equalsIgnoreCase("0")) {

                            updateMediaStatus(id , "upload_failed" , null);

                        } else {

                            // The server name is stored and the message sent only while the row
                            // still exists and is not deleted.
                            if(updateMediaStatus(id , "upload_success" , response.trim())==1)
                            {
                                String serverFileName = response.trim();
                                //send messag
                                sendVideoMessage(serverFileName,id);
                            }

                        }

                    } catch (IOException e) {
                        // Any IOException from building or sending the upload marks the row
                        // upload_failed.
                        e.printStackTrace();
                        Log.e(TAG, "Video Upload Failed !");
                        updateMediaStatus(id , "upload_failed" , null);
                    }

                }


            } else if ("uploadid".equalsIgnoreCase(action))
            {
                long id = intent.getLongExtra("id", 0);

                // Unlike "uploadfailed", this path uploads even if the progress update matched no
                // row; a missing row leaves nothing to upload.
                Cursor mcur =  this.getContentResolver().query(MyContentProviders.conversationUri, ConversationTable.COLUMNS, "id" + "=" + id , null, null);
                if(mcur!=null)
                {
                    if (!mcur.moveToFirst()) { mcur.close(); return; }
                    String sendername = mcur.getString(mcur.getColumnIndex("sender_id"));
                    String recievername = mcur.getString(mcur.getColumnIndex("receiver_id"));
                    String filename = mcur.getString(mcur.getColumnIndex("media_name"));
                    String filepath = mcur.getString(mcur.getColumnIndex("media_url"));
                    // The cursor is closed before the upload begins, so it is not held open across
                    // the network call.
                    mcur.close();
                    updateMediaStatus(id,"upload_progres",null);
                    try {

                        MultipartUploader multipart = new MultipartUploader("https://media.example/webpath1/video_message.php", "UTF-8");
                        multipart.addFormField("file_name", filename);
                        multipart.addFormField("sender_name", sendername);
                        multipart.addFormField("receiver_name", recievername);
                        multipart.addFilePart("file_contents", new File(filepath));

                        String response = multipart.finish();

                        Log.e(TAG, "Video Upload Response: " + response);

                        if (response.trim().equalsIgnoreCase("0")) {

                           updateMediaStatus(id , "upload_failed" , null);

                        } else {

                            if(updateMediaStatus(id , "upload_success" , response.trim())==1)
                            {
                                String serverFileName = response.trim();
                                //send messag
                                sendVideoMessage(serverFileName,id);
                            }

                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Video Upload Failed !");
                        updateMediaStatus(id , "upload_failed" , null);
                    }

                }
            }
            else if ("uploadfailed".equalsIgnoreCase(action))
            {
                long id = intent.getLongExtra("id", 0);

                Cursor mcur =  this.getContentResolver().query(MyContentProviders.conversationUri, ConversationTable.COLUMNS, "id" + "=" + id , null, null);
                if(mcur!=null)
                {
                    if (!mcur.moveToFirst()) { mcur.close(); return; }
                    String sendername = mcur.getString(mcur.getColumnIndex("sender_id"));
                    String recievername = mcur.getString(mcur.getColumnIndex("receiver_id"));
                    String filename = mcur.getString(mcur.getColumnIndex("media_name"));
                    String filepath = mcur.getString(mcur.getColumnIndex("media_url"));
                    mcur.close();
                    // Here, unlike "uploadid", the upload runs only if the progress update matched
                    // one row, so a row marked deleted is not retried.
                    if(updateMediaStatus(id,"upload_progres",null)==1) {
                        try {

                            MultipartUploader multipart = new MultipartUploader("https://media.example/webpath1/video_message.php", "UTF-8");
                            multipart.addFormField("file_name" , filename);
                            multipart.addFormField("sender_name" , sendername);
                            multipart.addFormField("receiver_name" , recievername);
                            multipart.addFilePart("file_contents" , new File(filepath));

                            String response = multipart.finish();

                            Log.e(TAG , "Video Upload Response: " + response);
                            Log.e(TAG , "Video Upload Response: " + response);
                            if(response.trim().equalsIgnoreCase("0"))
                            {

                                updateMediaStatus(id , "upload_failed" , null);

                            }
                            else {

                                if(updateMediaStatus(id , "upload_success" , response.trim())==1)
                                {
                                    String serverFileName = response.trim();
                                    //send messag
                                    sendVideoMessage(serverFileName,id);
                                }

                            }



                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "Video Upload Failed !");
                            updateMediaStatus(id , "upload_failed" , null);
                        }

                    }
                }
            }
        }


    }

    /**
     * Returns how many rows changed. The message_state filter leaves out deleted rows but, through
     * IS NOT, keeps rows whose state is NULL. A null serverFileName leaves server_url as it was.
     * For example, (5, "upload_success", "v.mp4") sets both columns on row 5 and returns 1.
     */
    public int updateMediaStatus(Long id , String status , String serverFileName )
    {
        ContentValues values = new ContentValues();
        if(serverFileName != null)
            values.put("server_url", serverFileName);
        values.put("thumb_image", status);

        return (this.getContentResolver()
                .update(MyContentProviders.conversationUri
                        , values, "id" + "=" + id
                                +" AND "+"message_state" + " IS NOT "+"\""+"deleted"+"\" "
                        , null)
        );
    }


    public void sendVideoMessage(String serverFileName,long id) {
        Cursor mcur =  this.getContentResolver().query(MyContentProviders.conversationUri, ConversationTable.COLUMNS, "id" + "=" + id , null, null);

        // Both callers reach this only after updateMediaStatus returned 1 for this id, so the row
        // exists when it is read here.
        mcur.moveToFirst();
        String sender_id = mcur.getString(mcur.getColumnIndex("sender_id"));
        String reciever_id = mcur.getString(mcur.getColumnIndex("receiver_id"));
        String type = mcur.getString(mcur.getColumnIndex("mimetype"));

        // A "video" row with name v.mp4 sends "vid,v.mp4" and "video_message" sends "vdm,v.mp4",
        // as MessageQueueService.messageBody builds from server_url; other mimetypes send the bare
        // name.
        if(type.equalsIgnoreCase("video"))
            serverFileName="vid,"+serverFileName;
        else if(type.equalsIgnoreCase("video_message"))
            serverFileName="vdm,"+serverFileName;

        org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
        msg.setFrom(sender_id);

        msg.setTo(reciever_id);
        msg.setBody(serverFileName);
        msg.setType(org.jivesoftware.smack.packet.Message.Type.chat);
        msg.addExtension(new DeliveryReceipt(msg.getPacketID()));
        String deliveryid = DeliveryReceiptRequest.addTo(msg);

        Log.e(TAG, "Message:" + serverFileName);
        Log.e(TAG, "delivery Recipt ID:" + deliveryid);

        //message delivered successfully
        if (XmppConnectionManager.deliverMessage(reciever_id, msg)) {
            updateDeliveryStatus(deliveryid, MessageStatus.sentStatus,id);
        } else {
            // An unsent, non-deleted row matches the query in
            // MessageQueueService.sendPendingMessages, which rebuilds the same body from the
            // server_url stored above.
            updateDeliveryStatus(deliveryid, MessageStatus.unsentStatus,id);
        }

        mcur.close();
    }
     /**
      * Matches on id alone, without the message_state filter that updateMediaStatus applies.
      */
     public void updateDeliveryStatus(String deliveryid , String deliveryStatus , Long id    )
     {
         ContentValues values = new ContentValues();
         values.put("delivery_s_id", deliveryid);
         values.put("delivery_status", deliveryStatus);

         this.getContentResolver().update(MyContentProviders.conversationUri
                 , values, "id" + "=" + id, null);
     }

}
