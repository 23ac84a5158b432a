/*
 * Uploads an image chosen for a status post. An "upload" intent carries a ChatInfo whose message
 * is the image's local path. Images over 500 KB are loaded scaled and re-encoded as JPEG at
 * quality 90; smaller ones are decoded and re-encoded at quality 100. The Base64 text is decoded
 * again into a copy under the sent-images directory. The same text is then posted through the
 * app's Volley queue, with a generated file name, the sender and the user name, as a status
 * (isstatus=1). The server's reply is only logged.
 */
package com.brideto.brideto.Services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.brideto.brideto.Activities.VolleyQueue;
import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.constants.AppConstants;
import com.brideto.brideto.ImageFilters.Filter_Utils.BitmapLoader;
import app.gallery.util.AppUtils;
import app.gallery.util.FileNameFactory;
import app.model.ChatInfo;
import app.model.ConversationTable;
import app.storage2.StorageDirs;
import app.chat2.IdFormatter;
import app.prefs.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class GlobalImagePostUploadService extends IntentService {
    public  static final String TAG = GlobalImagePostUploadService.class.getSimpleName();

    public GlobalImagePostUploadService() {
        super("GlobalImagePostUploadService");
    }

    /**
     * The file name joins a generated sent-image name with a random token, and the same name is
     * used for the local copy and for the file_name parameter, so both sides refer to one name.
     */
    public void uploadImageEntry(ChatInfo mImageEntry, String localUser, Intent intent) {
        String mFilename = FileNameFactory.createSentImageFileName() + AppUtils.generateRandomToken();
        Log.e(TAG, "unique file name :" + mFilename);

        String mBase64EncodedImage;
        File file = new File(mImageEntry.message);
        // Size in whole KB, truncated: 512,900 bytes gives 500 and is encoded unscaled, 513,024
        // bytes gives 501 and is scaled. A missing file has length 0 and goes to encodeFile, which
        // returns null.
        long size = file.length() / 1024;
        if (size > 500){
            Log.e(TAG, "Compress Image");
            Bitmap bitmap = BitmapLoader.loadScaledBitmap(getBaseContext(), mImageEntry.message);
            mBase64EncodedImage = encodeBitmap(bitmap);
        } else {
            mBase64EncodedImage = encodeFile(mImageEntry.message);
        }

        // Nothing is saved or posted when the image is missing or could not be decoded.
        if (mBase64EncodedImage == null) return;
        saveBase64Image(mBase64EncodedImage, mFilename);
        postImage(mBase64EncodedImage, mFilename, intent, localUser);
    }


    /**
     * Always appends ".jpg", since both encoders produce JPEG data.
     */
    public String getSentImagePath(String fileName){
        return  StorageDirs.externalDirectory("heypickup/media/heypickup statuses/Images/sent") + File.separator + fileName + ".jpg";
    }




    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "on Handle Intent");
        if (intent != null) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("uploadfailed")){
                long id = intent.getLongExtra("Id", 0);
                String selectionClause = "id=" + id;
                Cursor cursor = getContentResolver().query(MyContentProviders.conversationUri, ConversationTable.COLUMNS, selectionClause, null, null);
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return;
                }
                String mediaUrl = cursor.getString(cursor.getColumnIndex("media_url"));
                String mediaName = cursor.getString(cursor.getColumnIndex("media_name"));
                String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
                cursor.close();
            }else  if (action.equalsIgnoreCase("upload")){
                Bundle bundle = intent.getExtras();
                // An upload intent must carry a serializable ChatInfo under "imageentry" and the
                // local user under "localuser".
                ChatInfo chatInfo = (ChatInfo) bundle.getSerializable("imageentry");
                String localUser = bundle.getString("localuser");
                Log.e(TAG, "mImageEntry=" + chatInfo.toString());
                Log.e(TAG, "localUser=" + localUser);
                uploadImageEntry(chatInfo, localUser,intent);
            }

        }
    }
    /**
     * Decodes and re-encodes the image instead of sending the file's bytes, so any format
     * BitmapFactory can read arrives as JPEG; returns null when the file does not exist.
     */
    public  String encodeFile(String imagePath){
        String encodedImage = null;
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            // decodeFile returns null for files it cannot decode, which gives null here too.
            final Bitmap bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            if (bm == null) return null;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream); // 100 means no compression, the lower you go, the stronger the compression
            byte[] b = byteArrayOutputStream.toByteArray();

            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        }

        return encodedImage;
    }


    /**
     * Returns null for a null bitmap, as when the scaled load fails, and that null stops
     * uploadImageEntry before anything is saved or posted.
     */
    public String encodeBitmap(Bitmap bitmap){
        String BitmapString = null;
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream); // 100 means no compression, the lower you go, the stronger the compression
            byte[] b = byteArrayOutputStream.toByteArray();

            BitmapString = Base64.encodeToString(b, Base64.DEFAULT);
        }

    return BitmapString;
    }

    /**
     * Turns the Base64 text back into JPEG bytes and appends them to the file; a new unique name
     * means the file starts empty. Write errors are only logged, and the upload still goes ahead.
     */
    public void saveBase64Image(String encodedImg, String fileName ){
        byte[] decodedString = Base64.decode(encodedImg, Base64.DEFAULT);
        File file = new File(getSentImagePath(fileName));
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, true);
            fileOutputStream.write(decodedString);

            fileOutputStream.flush();
            fileOutputStream.close();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void postImage(final String base64EncodedImage,
                           final String fileName, Intent intt, String localUser) {
        // The whole image travels inline as a Base64 form parameter, not as a multipart file part.
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.urlPicTransfer,
                new UploadResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response + "uri");
                        // Strings are immutable, so these results are discarded and the response
                        // is only logged. A reply shorter than two characters is not cut.
                        response.trim();
                        if (response.length() > 1) response.substring(1, response.length() - 1);
                    }
                }, new UploadErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Failed with error msg:\t" + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("file_contents", base64EncodedImage);
                params.put("file_name", fileName);
                // Sender and user name are read from preferences when the queue builds the body,
                // not when postImage is called.
                params.put("sender_name", IdFormatter.format(AppPreferences.getInstance().getSenderName()));
                params.put("isstatus","1");
                params.put("user_name",AppPreferences.getInstance().getUserName());

                return params;
            }

        };

        // Two-minute timeout with two retries, because the body holds the whole Base64 image; each
        // retry sends the full body again.
        request.setRetryPolicy(new DefaultRetryPolicy(120000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The app's one request queue, so no service instance leaves dispatcher threads behind.
        VolleyQueue.getInstance(this).add(request);
    }

    /**
     * Empty abstract types that give postImage's anonymous listeners named supertypes; they add no
     * members.
     */
    public abstract class UploadResponseListener implements Response.Listener<String> {

    }

    public abstract class UploadErrorListener implements Response.ErrorListener {

    }

}
