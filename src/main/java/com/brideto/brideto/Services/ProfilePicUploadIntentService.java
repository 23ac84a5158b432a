/*
 * Uploads the user's profile picture on a background IntentService and records the result in
 * AppPreferences under "profile_pic". An intent carries a content Uri; the picture is decoded,
 * JPEG-compressed and Base64-encoded, then POSTed through the app's shared Volley queue, with the
 * stored phone number as the file name. The no-photo sentinel is posted as-is instead. The Volley
 * callback runs after onHandleIntent has returned and uses the service's preferences field and
 * helper methods. On a file-name reply it writes the same encoded bytes to local storage under
 * that name, deletes the file recorded before and stores the new path.
 */
package com.brideto.brideto.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brideto.brideto.Activities.VolleyQueue;

import app.prefs.AppPreferences;
import app.storage2.StorageDirs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ProfilePicUploadIntentService extends IntentService {


    private static final String ACTION_UPLOAD = "com.brideto.brideto.Services.action.FOO";

    private static final String EXTRA_PATH = "com.brideto.brideto.Services.extra.Path";
    public static final String TAG = ProfilePicUploadIntentService.class.getSimpleName();
    /**
     * Read and written by the Volley response listener, which runs after handleUpload has already
     * returned.
     */
    AppPreferences preferences = AppPreferences.getInstance();

    public ProfilePicUploadIntentService() {
        super("ProfilePicUploadIntentService");
    }


    /**
     * Starts this service to perform the upload with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */

    public static void startUpload(Context context, Uri imagePath, String filename) {
        Intent intent = new Intent(context, ProfilePicUploadIntentService.class);
        intent.setAction(ACTION_UPLOAD);
        // Uri is Parcelable, and onHandleIntent reads it back with getParcelableExtra under the
        // same key.
        intent.putExtra(EXTRA_PATH, imagePath);
        context.startService(intent);
    }

    private void uploadProfilePic(final String file_contents, final String file_name) {
        String base_url = "https://media.example/webpath1/profile_photo_upload.php";
// Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, base_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Reply protocol after trimming: "1" is only logged, "0" shows a toast,
                        // and any other text is treated as a photo reply.
                        if (response.trim().equalsIgnoreCase("1")) {
                            Log.e(TAG, "User Registration is successful ! Launching Loading Activity");

                        } else if (response.trim().equalsIgnoreCase("0")) {
                            Log.e(TAG, "User Registration if failed");

                            Toast.makeText(getApplicationContext(),
                                    "Profile Pic Upload Failed",
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            Log.e(TAG, "Profile Pic Upload :" + response);
                            // A reply containing the sentinel stores the sentinel itself as the
                            // preference; no local file is written or deleted.
                            if (response.trim().contains("Brideto_no_photo")) {
                                preferences.put("profile_pic", "Brideto_no_photo");
                                Log.d("mySharedPreferencesasd", "onResponse: " );
                            } else {
                                // The JSON-escaped prefix https:\/\/media.example\/webpath2\/ is
                                // cut, so a reply "https:\/\/media.example\/webpath2\/p.jpg" in
                                // quotes becomes "p.jpg" in quotes.
                                String answer = response.trim().replace("https:\\/\\/media.example\\/webpath2\\/", "");
                                // substring(1, length - 1) drops the first and last characters,
                                // turning the quoted "p.jpg" into p.jpg; a reply shorter than two
                                // characters throws here.
                                String servername = answer.substring(1, answer.length() - 1);
                                // The local copy is decoded from the very string that was
                                // uploaded, so it is the compressed JPEG, not the original
                                // picture.
                                String filepath = saveBase64File(file_contents, servername);
                                deleteLocalFile(preferences.get("profile_pic"));
                                preferences.put("profile_pic", filepath);
                                Log.d("mySharedPreferencesasd", "onResponse:        " + filepath);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            // Network errors and timeouts end here and change nothing, so the preference keeps its
            // previous value.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the url
                Map<String, String> params = new Hashtable<String, String>();
                // Hashtable rejects null values, so both strings must be non-null when Volley asks
                // for the parameters, or put throws NullPointerException.
                params.put("file_contents", file_contents);
                params.put("file_name", file_name);
                return params;
            }
        };

        // Add the request to the app's one RequestQueue, so no upload leaves dispatcher threads
        // behind.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1
        ));
        // With the policy set above, the first attempt times out after 5000 ms. Volley grows the
        // timeout by itself times the multiplier 1, so the single retry waits 10000 ms.
        VolleyQueue.getInstance(this).add(stringRequest);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();
            if (ACTION_UPLOAD.equals(action)) {
                // The extra is either a real content Uri or the sentinel string parsed as a Uri,
                // which handleUpload checks first.
                final Uri path = intent.getParcelableExtra(EXTRA_PATH);
                handleUpload(path);

            }
        }
    }

    /**
     * Handle the upload in the provided background thread with the provided
     * parameters.
     */
    private void handleUpload(Uri data) {

        Log.e(TAG, "Handle Upload receive this " + data);
        // "Brideto_no_photo" is a sentinel passed as the Uri. It is sent as-is so the server
        // clears the photo, with no bitmap decode.
        if(String.valueOf(data).equalsIgnoreCase("Brideto_no_photo"))
        {
            AppPreferences preferences = AppPreferences.getInstance();
            // The upload's file name is always the stored "phone" preference, on both paths.
            uploadProfilePic(String.valueOf(data), preferences.get("phone"));
        }
        else {

            Bitmap bitmap = null;
            try {
                // getBitmap decodes the picture at full size before it is compressed.
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data);
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppPreferences preferences = AppPreferences.getInstance();
            // If getBitmap fails, bitmap is null and there is nothing to upload.
            if (bitmap != null) uploadProfilePic(encodeBitmap(bitmap), preferences.get("phone"));
        }
    }

    public String getProfilePicPath(String filename) {
        String fileAbsolutePath = StorageDirs.externalDirectory("heypickup/media/profile photos") + File.separator + filename;
        return fileAbsolutePath;
    }

    /**
     * Produces the file_contents parameter: JPEG at quality 80, then Base64 with DEFAULT flags,
     * which inserts line breaks; saveBase64File decodes with the same flag.
     */
    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Returns the absolute path of the written file, or null if the file cannot be opened or
     * written.
     */
    public String saveBase64File(String base64, String filename) {
        FileOutputStream outputStream;
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        File path = new File(getProfilePicPath(filename));
        try {
            // Replaces any file of that name, so a name the server gives again holds only the new
            // picture.
            outputStream = new FileOutputStream(path);
            outputStream.write(decodedString);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return path.getAbsolutePath();
    }
    public void deleteLocalFile(String filepath)
    {
        // A null path or a file that no longer exists is ignored; the result of delete is not
        // checked.
        if(filepath != null) {
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        }

    }
}
