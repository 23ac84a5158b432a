/*
 * Turns a chosen image into a status: it encodes the image as base64 JPEG, writes a decoded copy
 * to the sent-statuses directory, inserts a statuses row in the upload_progres state and POSTs the
 * base64 text to the picture upload URL through Volley. A reply holding a URL marks the row
 * upload_success, stores the URL and sends it as an XMPP chat message to every roster entry
 * flagged as an app user, recording each delivery. The uploadfailed action resends the saved copy
 * of an existing row. Both paths find the row through getUploadId: the intent's Id extra on a
 * retry, the inserted row's Uri otherwise.
 */
package com.brideto.brideto.Services;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.CursorLoader;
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
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.Activities.VolleyQueue;
import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.chat.media.MediaSender;
import app.chat2.IdFormatter;
import app.chat2.XmppConnectionManager;
import app.constants.AppConstants;
import app.constants.MessageStatus;
import app.gallery.util.AppUtils;
import com.brideto.brideto.ImageFilters.Filter_Utils.BitmapLoader;
import app.gallery.util.FileNameFactory;
import app.model.ChatInfo;
import app.model.StatusEntry;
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

/**
 * Work arrives as intents with action upload or uploadfailed. IntentService handles them one at a
 * time on its worker thread and stops once its queue is empty, while Volley callbacks may arrive
 * after that.
 */
public class ImageStatusUploadService extends IntentService {

    public final static String TAG = ImageStatusUploadService.class.getSimpleName();

    public ImageStatusUploadService()
    {
        super("ImageStatusUploadservice");
    }



    /**
     * Expects chat.message to hold the path of the local image file. The file name joins a
     * sent-image name from FileNameFactory with a random token, and getImageFilePath adds the
     * directory and the .jpg extension.
     */
    public void uploadStatusImage(ChatInfo chat,String localuser,Intent intent)
    {

        String uniqueRandomToken= AppUtils.generateRandomToken();
        String fileName= FileNameFactory.createSentImageFileName()+uniqueRandomToken;
        Log.e(TAG,"unique file name :"+fileName);
        String base64String=null;
        File filesize=new File(chat.message);
        // images larger than 500 KB are scaled down before encoding
        if((filesize.length()/1024)>500)
        {
            Log.e(TAG,"Compress Image");
            // Size is compared in whole kilobytes after integer division. A file of 512,000 bytes
            // gives 500 and is encoded as is at quality 100, while 513,024 bytes gives 501 and is
            // scaled by BitmapLoader and encoded at quality 90.
            base64String=encodeBitmapToBase64(BitmapLoader.loadScaledBitmap(getBaseContext(),chat.message));
        }
        else {
            // A missing file reports length 0, so it takes this branch and encodeFileToBase64
            // returns null.
            base64String = encodeFileToBase64(chat.message);
        }

        // With no image to send, no status is recorded or uploaded.
        if (base64String == null) return;
        // The copy is written from the same base64 text that is uploaded, so the saved file holds
        // the JPEG bytes that were sent, not the original file, and it is what a retry re-encodes.
        saveBase64ToFile(base64String,fileName);

        MediaSender.getInstance().createNoMediaDir(StorageDirs.externalDirectory("heypickup/media/heypickup statuses/Images/sent")+File.separator);


        ContentValues values=new ContentValues();
        values.put("sender_id",localuser);
        // set_time is now and exp_time comes from getTomorrowMillis, both formatted by
        // AppUtils.formatTimestamp.
        values.put("set_time",AppUtils.formatTimestamp(AppUtils.getCurrentTimeMillis().longValue()));
        values.put("exp_time",AppUtils.formatTimestamp(AppUtils.getTomorrowMillis().longValue()));
        values.put("status_media_path",getImageFilePath(fileName));
        values.put("mimetype", "status_img");
        values.put("media_name",fileName);
        // status_state starts as upload_progres; updateUploadState later overwrites it with
        // upload_success or upload_failed.
        values.put("status_state", "upload_progres");

        // insert returns the new row's Uri; for the upload action getUploadId parses its trailing
        // id so the listeners update this row.
        uploadStatusToServer(getContentResolver().insert(MyContentProviders.statusesUri,values),base64String,fileName,intent,localuser);

    }
    /**
     * The same path is used to write the copy and is stored as status_media_path, so a retry reads
     * back the file this service saved.
     */
    public  String getImageFilePath(String fileName)
    {
        return StorageDirs.externalDirectory("heypickup/media/heypickup statuses/Images/sent")+File.separator+fileName+".jpg";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "on Handle Intent");
        if (intent != null) {
            final String action = intent.getAction();
            if (action.equalsIgnoreCase("uploadfailed")) {
                // A missing Id extra reads as 0.
                long id = intent.getLongExtra("Id", 0);
                // The retry reads the statuses row that the upload wrote, and updateUploadState
                // will then update that same row.
                Cursor cursor = getContentResolver().query(MyContentProviders.statusesUri, StatusEntry.COLUMNS, "id=" + id, null, null);
                // With no row of that id there is nothing to retry.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return;
                }
                String mediaUrl = cursor.getString(cursor.getColumnIndex("status_media_path"));
                String media_name = cursor.getString(cursor.getColumnIndex("media_name"));
                String localuser = cursor.getString(cursor.getColumnIndex("sender_id"));

                // Re-encodes the saved copy at quality 100 with no size check, rather than the
                // original image.
                String base64String = encodeFileToBase64(mediaUrl);
                // The Uri is null here; getUploadId takes the id from the intent for this action,
                // so the listeners do not need it.
                uploadStatusToServer(null, base64String, media_name, intent,localuser);
                cursor.close();

            } else if (action.equalsIgnoreCase("upload")) {
                Bundle uploadbundle = intent.getExtras();
                // imageentry carries a serialized ChatInfo whose message field is the image path
                // that uploadStatusImage reads.
                ChatInfo mImageEntry = (ChatInfo) uploadbundle.getSerializable("imageentry");
                String mlocaluser=uploadbundle.getString("localuser");

                Log.e(TAG,"mImageEntry="+mImageEntry.toString());
                Log.e(TAG,"localUser="+mlocaluser);

                uploadStatusImage(mImageEntry,mlocaluser,intent);
            }
        }

    }
    /**
     * Returns null when the file does not exist or can't be decoded. Otherwise the image is
     * decoded and re-compressed as JPEG at quality 100.
     */
    public String encodeFileToBase64(String path) {
        String base64 = null;


        File file = new File(path);
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bmp == null) return null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            // Base64.DEFAULT wraps the output into lines, and those line breaks are part of the
            // file_contents sent.
            base64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        }

        return base64;
    }

    /**
     * A null bitmap yields null, which makes uploadStatusImage return before anything is saved.
     * Bitmaps are compressed at JPEG quality 90, against 100 for whole files.
     */
    public  String encodeBitmapToBase64(Bitmap image) {
        if(image!=null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] b = baos.toByteArray();
            String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

            return imageEncoded;
        }
        else
            return null;
    }
    /**
     * Decodes the base64 back to bytes and writes them to getImageFilePath(fileName). The stream
     * opens in append mode, so bytes go after any existing content; the random token in the name
     * makes a clash unlikely. Write errors are only printed, and the caller goes on with the
     * upload.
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
     * Queues an asynchronous form POST. Its listeners run after this method has returned and use
     * intent and uri only to find the row id.
     */
    private void uploadStatusToServer(final Uri uri, final String base, final String media_name,final Intent intent,final String mlocalUser){

        final Request<String> stringRequest ;


        stringRequest = new StringRequest(Request.Method.POST, AppConstants.urlPicTransfer,
                new UploadResponseListener(uri)  {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response + "uri");
                        response = response.trim();

                        // A body of "0" means the server rejected the upload, and so does one too
                        // short to hold the URL with its two pairs of wrapping characters.
                        if (response.equalsIgnoreCase("0") || response.length() < 4) {
                            long ID = getUploadId(intent,uri);
                            updateUploadState("upload_failed", ID,null);
                        } else {

                            long ID = getUploadId(intent, uri);
                            // Strips the first and last characters. For example, "\"abc\"" becomes
                            // "abc".
                            response = response.substring(1, response.length() - 1);

                            // update returns the number of rows changed; only a count of exactly 1
                            // sends the status, so a row that no longer exists sends nothing.
                            if (updateUploadState("upload_success", ID, response.trim()) == 1) {

                                // The body is sim, followed by the URL, so the reply "\"abc\""
                                // gives sim,abc.
                                sendStatusToContacts("sim,"+response.trim(), ID,mlocalUser);

                            }

                        }
                    }
                },

                new UploadErrorListener(uri) {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Volley calls this only after the retry policy is used up, so a row
                        // marked failed has had up to three attempts.
                        long ID = getUploadId(intent, uri);
                        updateUploadState("upload_failed",ID,null);

                        Log.e(TAG, "In error=" + String.valueOf(uri));
                        if ((error instanceof NetworkError) || (error instanceof ServerError) || (error instanceof AuthFailureError) || (error instanceof ParseError)) {

                        } else if (error instanceof TimeoutError) {


                        }
                        Log.d(TAG, "Failed with error msg:\t" + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                // Hashtable throws NullPointerException on a null value, so every parameter, the
                // base64 body included, must be non-null when Volley calls this.
                Map<String, String>  params = new Hashtable<String, String>();
                params.put("file_contents",base);
                params.put("file_name",media_name);
                // The sender and user names are read from AppPreferences when Volley builds the
                // body, not when the request is created.
                params.put("sender_name", IdFormatter.formatId(AppPreferences.getInstance().getUserDisplayName()));
                params.put("user_name", AppPreferences.getInstance().getUserName());
                return params;
            }
        };

        // Each attempt waits up to 120,000 ms. With 2 retries and a backoff multiplier of 1 the
        // timeout stays 120 s, so an upload can take about 360 s before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1));
        // The app's one request queue, so no service instance leaves dispatcher threads behind.
        VolleyQueue.getInstance(this).add(stringRequest);

    }

    /**
     * Base for the response listener; it only stores the row Uri, which is null on a retry, and
     * the anonymous subclass supplies onResponse.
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
     * Sets status_state on the row with this id, and status_download_url from path when path is
     * non-null. Returns the count of rows changed, 0 when no row has the id.
     */
    public int updateUploadState(String state, Long ID,String path)
    {
        ContentValues cv=new ContentValues();
        if(path!=null)
            cv.put("status_download_url", path.substring(1,path.length()-1));

        cv.put("status_state", state);


        int check= getContentResolver().update(MyContentProviders.statusesUri, cv, "id=" + ID, null);
        Log.e(TAG,"upload_answer:"+check);
        return check;
    }
    /**
     * For uploadfailed the id is the intent's Id extra, defaulting to 0. Otherwise it is the last
     * path segment of the inserted Uri, so a Uri ending in /42 gives 42.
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
     * Sends body to roster entries whose appuser is 1, compared ignoring case; entries with a null
     * appuser are skipped. loadInBackground runs the query on the calling thread. An empty roster
     * sends nothing and only closes the cursor.
     */
    public void sendStatusToContacts(String body,long ID,String localuser)
    {
        String[] projection={"id","name","appuser","jabber_id","profile_pic","number","short_name"};
        CursorLoader cursorloader=new CursorLoader(HeyPickupApplication.getInstance(), MyContentProviders.rosterUri,projection,null,null,null);
        Cursor cursor=cursorloader.loadInBackground();


        if(cursor.moveToFirst()) {
            do {
                if(cursor.getString(cursor.getColumnIndex("appuser"))!=null)
                {
                    if(cursor.getString(cursor.getColumnIndex("appuser")).equalsIgnoreCase("1")) {
                        Log.e(TAG,"Status message sending to: "+cursor.getString(cursor.getColumnIndex("name")));
                        // The status row id goes with every message, so each delivery is recorded
                        // against the same status.
                        sendStatusMessage(localuser, cursor.getString(cursor.getColumnIndex("jabber_id")), body, ID);
                    }
                }




            } while (cursor.moveToNext());

        }
        cursor.close();
    }
    /**
     * Every send attempt gets a row in statusViewUri. The row and the status row store sentStatus,
     * or unsentStatus when delivery fails.
     */
    private void sendStatusMessage(String localuser,String remoteuser, String body,long ID)
    {
        Message msg=new Message();
        msg.setFrom(localuser);
        msg.setTo(remoteuser);
        msg.setBody(body);
        msg.setType(Message.Type.chat);
        // The id returned by DeliveryReceiptRequest.addTo is what both tables store as
        // delivery_s_id.
        msg.addExtension(new DeliveryReceipt(msg.getPacketID()));
        String packetid=DeliveryReceiptRequest.addTo(msg);
        Log.e(TAG,"Message:"+body);
        Log.e(TAG,"delivery Recipt ID:"+packetid);
        if(XmppConnectionManager.deliverMessage(remoteuser,msg))
        {
            // With several contacts, each send overwrites delivery_s and delivery_s_id on the one
            // status row, so it ends with the last contact's result; the statusViewUri rows keep
            // one result per contact.
            updateDeliveryStatus(packetid, MessageStatus.sentStatus,ID);
            insertDeliveryRecord(packetid,MessageStatus.sentStatus,ID,localuser,remoteuser);
        }else
        {
            updateDeliveryStatus(packetid,MessageStatus.unsentStatus,ID);
            insertDeliveryRecord(packetid, MessageStatus.unsentStatus, ID, localuser, remoteuser);
        }

    }
    /**
     * uniquelocalId is the statuses row id, not a message id.
     */
    public void updateDeliveryStatus(String deliverid,String deliverystrus,Long uniquelocalId)
    {
        ContentValues values=new ContentValues();
        values.put("delivery_s_id",deliverid);
        values.put("delivery_s",deliverystrus);

        getContentResolver().update(MyContentProviders.statusesUri,values,"id="+uniquelocalId,null);

    }
    /**
     * Adds one statusViewUri row per recipient, linked to the status row through status_id.
     */
    private void insertDeliveryRecord(String deliveryid,String deliveryStatus,Long conversationID,String fromuser,String touser)
    {
        ContentValues values=new ContentValues();
        values.put("status_id",conversationID);
        values.put("delivery_s_id",deliveryid);
        values.put("delivery_s",deliveryStatus);
        values.put("sender_id",fromuser);
        values.put("receiver_id", touser);
        getContentResolver().insert(MyContentProviders.statusViewUri,values);


    }
}
