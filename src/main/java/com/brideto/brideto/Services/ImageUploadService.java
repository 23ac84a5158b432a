/*
 * Uploads an image sent in a one-to-one chat and then delivers it over XMPP. It encodes the image
 * as base64 JPEG, saves a decoded copy to the sent-images directory, inserts a conversation row
 * whose thumb_image column holds the upload state, and POSTs the base64 text with Volley. A reply
 * holding a URL is stored as server_url and sent as img, plus the URL to the row's receiver, with
 * the delivery result recorded on the same row. retryFailedUpload starts the uploadfailed action,
 * which re-reads a row and resends its saved copy; getUploadId picks the row id from the intent or
 * from the inserted Uri.
 */
package com.brideto.brideto.Services;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.chat.media.MediaSender;
import app.chat2.XmppConnectionManager;
import app.constants.AppConstants;
import app.constants.MessageStatus;
import app.gallery.util.AppUtils;
import com.brideto.brideto.ImageFilters.Filter_Utils.BitmapLoader;
import app.gallery.util.FileNameFactory;
import app.model.ChatInfo;
import app.model.ConversationTable;
import app.prefs.AppPreferences;
import app.storage2.StorageDirs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class ImageUploadService extends IntentService {
    public final static  String TAG=ImageUploadService.class.getSimpleName();
    /**
     * Created on the first upload and reused by later uploads in this service instance.
     */
    RequestQueue requestQueue;

    public  ImageUploadService()
    {
        super("uploadservice");
    }


    /**
     * Starts this service with the uploadfailed action and the conversation row id, which
     * onHandleIntent reads back with getLongExtra.
     */
    public static void retryFailedUpload(Context context,Long id) {

        Intent intent = new Intent(context, ImageUploadService.class);
        intent.setAction("uploadfailed");
        intent.putExtra("Id", id);
        Log.e(TAG,"Upload service start Method!");
        context.startService(intent);
    }
    /**
     * chat.message must be the path of the image file; remoteuser becomes both receiver_id and
     * remote_user_id of the new row.
     */
    public void uploadImage(ChatInfo chat,String localuser,String remoteuser,Intent intent)
    {

        String uniqueRandomToken= AppUtils.generateRandomToken();
        String fileName= FileNameFactory.createSentChatImageFileName()+uniqueRandomToken;
        Log.e(TAG,"unique file name :"+fileName);

        String base64String=null;
        File filesize=new File(chat.message);
        // images larger than 500 KB are scaled down before encoding
        if((filesize.length()/1024)>500)
        {
            Log.e(TAG,"Compress Image");
            // Kilobytes are whole after integer division: 614,400 bytes gives 600 and is scaled by
            // BitmapLoader and encoded at quality 90, while a file of exactly 512,000 bytes gives
            // 500 and is encoded whole at quality 100.
            base64String=encodeBitmapToBase64(BitmapLoader.loadScaledBitmap(getBaseContext(),chat.message));
        }
        else {
            base64String = encodeFileToBase64(chat.message);
        }

        // The copy saved here is the file media_url points to, and it is what a retry re-encodes.
        saveBase64ToFile(base64String,fileName);

        MediaSender.getInstance().createNoMediaDir(StorageDirs.externalDirectory("heypickup/media/heypickup images/sent")+File.separator);

        ContentValues values=new ContentValues();
        values.put("sender_id",localuser);
        values.put("receiver_id",remoteuser);
        values.put("remote_user_id",remoteuser);
        // time_stamp is the current time shifted by the changehours and changemin preferences
        // through AppUtils.addTimeOffset; date_stamp is the unshifted current date.
        values.put("time_stamp",
                AppUtils.addTimeOffset(AppUtils.getCurrentTime(), AppPreferences.getInstance().getPreference("changehours"), AppPreferences.getInstance().getPreference("changemin")));
        values.put("date_stamp",AppUtils.getCurrentDate());
        values.put("media_url",getImageFilePath(fileName));
        values.put("mimetype","image");
        values.put("media_name",fileName);
        // The upload state lives in thumb_image: upload_progres now, later upload_success or
        // upload_failed.
        values.put("thumb_image","upload_progres");

        // The inserted row's Uri supplies the row id for the upload action.
        uploadToServer(getContentResolver().insert(MyContentProviders.conversationUri,values),base64String,fileName,intent);
    }
    public  String getImageFilePath(String fileName)
    {
        return StorageDirs.externalDirectory("heypickup/media/heypickup images/sent")+File.separator+fileName+".jpg";
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {   Log.e(TAG,"on Handle Intent");
        if(intent !=null)
        {
            final String action=intent.getAction();
            // Only uploadfailed and upload, compared ignoring case, do any work.
            if(action.equalsIgnoreCase("uploadfailed"))
            {
                long id=intent.getLongExtra("Id",0);
                // Reads the conversation row that uploadImage wrote; its media_url is the saved
                // copy, not the original image.
                Cursor cursor=getContentResolver().query(MyContentProviders.conversationUri,ConversationTable.COLUMNS,"id="+id,null,null);
                // A missing row leaves nothing to retry.
                if (!cursor.moveToFirst()) { cursor.close(); return; }
                String mediaUrl=cursor.getString(cursor.getColumnIndex("media_url"));
                String media_name=cursor.getString(cursor.getColumnIndex("media_name"));
                String base64String=encodeFileToBase64(mediaUrl);
                // uri is null on a retry; getUploadId takes the id from the Id extra instead.
                uploadToServer(null,base64String,media_name,intent);
                cursor.close();

            }
            else if(action.equalsIgnoreCase("upload"))
            {
                Bundle bundle=intent.getExtras();
                // imageentry is a serialized ChatInfo and remoteuser is the chat partner, which
                // uploadImage stores on the row.
                ChatInfo mImageEntry= (ChatInfo) bundle.getSerializable("imageentry");
                String mlocaluser=bundle.getString("localuser");
                String remoteuser=bundle.getString("remoteuser");

                Log.e(TAG,"mImageEntry="+mImageEntry.toString());
                Log.e(TAG,"localUser="+mlocaluser);
                Log.e(TAG,"remoteUser="+remoteuser);
                uploadImage(mImageEntry,mlocaluser,remoteuser,intent);
            }
        }
    }
    /**
     * Returns null when the file does not exist. Otherwise the decoded image is re-compressed as
     * JPEG at quality 100 and encoded with Base64.DEFAULT, which wraps lines.
     */
    public String encodeFileToBase64(String path) {
        String base64 = null;

        File file = new File(path);
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            base64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        }

        return base64;
    }

    /**
     * A null bitmap gives null; any other is compressed at JPEG quality 90.
     */
    public String encodeBitmapToBase64(Bitmap image) {
        if(image!=null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] b = baos.toByteArray();
            String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
            return imageEncoded;
        }
        else
        {
            return null;
        }
    }
    /**
     * Writes the decoded bytes to getImageFilePath(fileName) in append mode. Failures are only
     * printed, and the upload still goes ahead.
     */
    public void saveBase64ToFile(String base64,String fileName) {

        byte[] imageBytes = Base64.decode(base64, Base64.DEFAULT);
        File file=new File(getImageFilePath(fileName));

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file, true);
            os.write(imageBytes);
            os.flush();
            os.close();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
    /**
     * Posts only file_contents and file_name. The listeners run asynchronously after the request
     * is queued and find the row through getUploadId.
     */
    private void uploadToServer(final Uri uri, final String base, final String media_name,final Intent intent){

        final Request<String> stringRequest ;


        stringRequest = new StringRequest(Request.Method.POST, AppConstants.urlPicTransfer,
                new UploadResponseListener(uri)  {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response + "uri");
                        response = response.trim();

                        // A reply too short to hold a quoted URL is a failure like "0".
                        if (response.equalsIgnoreCase("0") || response.length() < 2) {
                            long ID = getUploadId(intent,uri);
                            updateUploadState("upload_failed", ID,null);
                        } else {

                            long ID = getUploadId(intent, uri);
                            // Removes the surrounding first and last characters. For example,
                            // "\"url\"" becomes "url".
                            response = response.substring(1, response.length() - 1);

                            // A count of 1 is needed to send. updateUploadState skips rows whose
                            // message_state is deleted, so a chat message deleted during the
                            // upload is not sent.
                            if (updateUploadState("upload_success", ID, response.trim()) == 1) {

                                // sendImageMessage reads sender and receiver from the row just
                                // updated, so that row exists at this point.
                                sendImageMessage("img," + response.trim(), ID);

                            }


                        }
                    }
                },

                new UploadErrorListener(uri) {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        long ID = getUploadId(intent, uri);
                        // Reached only after all of the retry policy's attempts have failed.
                        updateUploadState("upload_failed",ID,null);

                        Log.e(TAG, "In error=" + String.valueOf(uri));
                        if ((error instanceof NetworkError) || (error instanceof ServerError) || (error instanceof AuthFailureError) || (error instanceof ParseError) || (error instanceof NoConnectionError)) {

                        } else if (error instanceof TimeoutError) {


                        }
                        Log.d(TAG, "Failed with error msg:\t" + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                // Hashtable throws NullPointerException on a null value, so base and media_name
                // must be non-null when Volley calls this.
                Map<String, String>  params = new Hashtable<String, String>();
                params.put("file_contents",base);
                params.put("file_name",media_name);
                return params;
            }
        };

        // Up to three attempts of 120 s each, since the multiplier 1 keeps the timeout fixed.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1));
        // Built lazily on the first upload and shared by later requests from this instance.
        if (requestQueue == null) {

            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);

    }

    /**
     * Stores the row Uri, null on a retry, for the anonymous subclass that supplies onResponse.
     */
    public abstract class UploadResponseListener implements Response.Listener<String> {
        public Uri uri;

        public UploadResponseListener(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * Error-side counterpart of UploadResponseListener, holding the same row Uri.
     */
    public abstract class UploadErrorListener implements Response.ErrorListener {
        public Uri uri;

        public UploadErrorListener(Uri uri) {
            this.uri = uri;
        }
    }
    /**
     * Stores path unchanged as server_url when non-null and always sets thumb_image to state. IS
     * NOT also matches rows whose message_state is null, so only rows marked deleted are left
     * alone. Returns the number of rows changed.
     */
    public int updateUploadState(String state, Long ID,String path)
    {
        ContentValues cv=new ContentValues();
        if(path!=null)
            cv.put("server_url", path);

        cv.put("thumb_image", state);


        int check= getContentResolver().update(MyContentProviders.conversationUri, cv, "id=" + ID + " AND message_state IS NOT \"deleted\" ", null);
        Log.e(TAG,"upload_answer:"+check);
        return check;
    }
    /**
     * uploadfailed uses the Id extra, defaulting to 0; upload parses the trailing id of the
     * inserted Uri, so a Uri ending in /7 gives 7.
     */
    public long getUploadId(Intent intent,Uri uri)
    {
        long id;
        if(intent.getAction().equalsIgnoreCase("uploadfailed"))
        {
            id=intent.getLongExtra("Id",0);
        }
        else {
            id= ContentUris.parseId(uri);

        }

        return id;
    }
    /**
     * Sends one chat message from the row's sender_id to its receiver_id. The result of
     * moveToFirst is not checked, so the row with ID must exist, which the update count of 1
     * before the call shows.
     */
    public void sendImageMessage(String body,long ID)
    {
        Cursor cursor=getContentResolver().query(MyContentProviders.conversationUri,ConversationTable.COLUMNS,"id="+ID,null,null);
        cursor.moveToFirst();
        String localuser=cursor.getString(cursor.getColumnIndex("sender_id"));
        String remoteuser=cursor.getString(cursor.getColumnIndex("receiver_id"));
        Message msg=new Message();
        msg.setFrom(localuser);
        msg.setTo(remoteuser);
        msg.setBody(body);
        msg.setType(Message.Type.chat);
        msg.addExtension(new DeliveryReceipt(msg.getPacketID()));
        // The id from DeliveryReceiptRequest.addTo is saved as delivery_s_id on the row.
        String packetid=DeliveryReceiptRequest.addTo(msg);
        Log.e(TAG,"Message:"+body);
        Log.e(TAG,"delivery Recipt ID:"+packetid);
        if(XmppConnectionManager.deliverMessage(remoteuser,msg))
        {
            updateDeliveryStatus(packetid, MessageStatus.sentStatus,ID);
        }else
        {
            updateDeliveryStatus(packetid,MessageStatus.unsentStatus,ID);
        }

        cursor.close();
    }
    /**
     * Writes delivery_status in the conversation table, where the statuses table uses delivery_s.
     */
    public void updateDeliveryStatus(String deliverid,String deliverystrus,Long uniquelocalId)
    {
        ContentValues values=new ContentValues();
        values.put("delivery_s_id", deliverid);
        values.put("delivery_status", deliverystrus);

        getContentResolver().update(MyContentProviders.conversationUri, values, "id=" + uniquelocalId, null);

    }
}
