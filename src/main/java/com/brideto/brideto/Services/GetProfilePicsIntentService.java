/*
 * Fetches the contact list's profile pictures and colors from the server and saves them to the
 * roster. start sends the pics action, which the worker thread passes to requestProfilePics. That
 * method queues one POST that carries the phone preference, using the prefs field it sets first.
 * The reply handler starts one PicDownloadTask for each listed user. Each task marks the contact
 * as an app user in the background. It then either downloads the picture, reuses a file that is
 * already there, or picks the no-photo marker. For a download or the marker, onPostExecute then
 * deletes the previous picture file and writes the new path and color to the roster row.
 */
package com.brideto.brideto.Services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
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

import app.chat2.XmppConnectionManager;
import app.constants.AppConstants;
import app.chat.media.MediaSender;
import app.storage2.StorageDirs;
import app.prefs.AppPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.roster.Roster;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Fetches the contact list's profile pictures and background colors from the server and stores
 * them in the roster provider, marking the contacts the server names as app users. Runs one intent
 * at a time on the IntentService worker thread. Started by RosterService after a contact sync.
 */
public class GetProfilePicsIntentService extends IntentService {
    public  static final String TAG = GetProfilePicsIntentService.class.getSimpleName();
    /**
     * Assigned in requestProfilePics before the request is queued, and read again by the request's
     * getParams when the body is built, so it must be set before the queue sends.
     */
    private AppPreferences prefs;

    public GetProfilePicsIntentService() {
        super("GetProfilePicsIntentService");
    }

    private void fetchPics() {

        requestProfilePics();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action, or none, are ignored; start is the sender that sets
            // this action.
            if ("com.brideto.brideto.Services.action.pics".equals(action)) {
                fetchPics();
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GetProfilePicsIntentService.class);
        intent.setAction("com.brideto.brideto.Services.action.pics");
        context.startService(intent);
    }

    /**
     * Writes only back_color, to every roster row whose number equals the given string exactly;
     * when no row matches, the provider is left unchanged.
     */
    public void updateBackColor(String color, String number){
        ContentValues values = new ContentValues();
        values.put("back_color", color);
        getContentResolver().update(MyContentProviders.rosterUri, values,
                "number= ?",
                new String[]{number});
    }


    /*  Requests profile pics from server and downloads them */
    public void requestProfilePics(){
        Log.e(TAG, "getPics!");
        prefs = AppPreferences.getInstance();
        // The listeners run only when the queue delivers a reply, so the work here is limited to
        // building and queuing the request; the downloads themselves start from the reply handler.
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.urlUserPics,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "Get Profile Pic download :" + response);

                        // A reply containing "no record found" in any letter case sets the
                        // isconsynch preference to "true" and starts no downloads.
                        if (response.toLowerCase().contains("no record found")){
                            prefs.put("isconsynch", "true");
                            Log.e(TAG, "no Record found  condition!");
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A reply with no user_info array, or an entry missing one of the
                                // three keys, throws JSONException; tasks for entries before the
                                // bad one have already been started and keep running.
                                JSONArray array = jsonObject.getJSONArray("user_info");
                                int length = array.length();
                                for (int i = 0; i < length; i++) {

                                    JSONObject jsonObject1 = array.getJSONObject(i);
                                    // The u_token value is the one later stored in the roster's
                                    // back_color column.
                                    String color = jsonObject1.getString("u_token");
                                    String path = jsonObject1.getString("u_path");
                                    String name = jsonObject1.getString("u_name");
                                    PicDownloadTask downloadTask = new PicDownloadTask(path, name, color);
                                    // The name passed to execute is not read; doInBackground works
                                    // only from the fields set by the constructor.
                                    downloadTask.execute(name);


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error is only logged: no preference or roster row changes, so contacts
                // stay as they were until the next start.
                if (error instanceof TimeoutError || error instanceof  NoConnectionError) {
                    Log.e(TAG, "Network Error");
                    error.printStackTrace();
                } else if (error instanceof AuthFailureError) {
                    Log.e(TAG, "Auth Failure");
                } else if (error instanceof ServerError) {
                    Log.e(TAG, "Server Error");
                } else if (error instanceof NetworkError) {
                    Log.e(TAG, "network Error!");
                } else if (error instanceof ParseError) {
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("user_id", prefs.get("phone"));
                return params;
            }
        };
        // First attempt times out after 5000 ms, then Volley's default retry count and backoff
        // multiplier apply.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app's one request queue, so no start leaves dispatcher threads behind.
        VolleyQueue.getInstance(this).add(request);
    }

    /**
     * Writes the path and color together to rows matching the number; called from the background
     * thread when the file already exists, and from onPostExecute after a download or for the
     * no-photo marker.
     */
    public void updatePicAndColor(String path, String userId, String color){

        ContentValues values = new ContentValues();
        values.put("profile_pic", path);
        values.put("back_color", color);
        getContentResolver().update(MyContentProviders.rosterUri, values,
                "number= ?",
                new String[]{userId});

    }

    /**
     * One task per server entry. doInBackground returns true only when the main thread should
     * still write localPath to the row, that is, after a fresh download or for the no-photo
     * marker; on false the row was already updated or is left as it was.
     */
    public class PicDownloadTask extends AsyncTask<String, Void, Boolean>{
        public String url;
        public String fileName;
        public String userName;
        public String color;
        /**
         * Filled in by doInBackground and read by onPostExecute, which runs after it.
         */
        public String localPath;

        public PicDownloadTask(String url, String userName, String color) {
            this.url = url;
            this.userName = userName;
            this.color = color;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs before any check, so the contact is marked as an app user even when its picture
            // is skipped, rejected or fails to download.
            markAppUser(userName);

            // An empty URL or one naming "Brideto_no_photo" stores the "Brideto_no_photo" marker
            // as the path instead of a file.
            if (!url.contains("Brideto_no_photo") && !url.trim().isEmpty()) {
                // Strip the server prefix to get the local file name
                fileName = url.trim().replace("https://mm1.media.example/webpath2/", "");
                String photosDir = String.valueOf(StorageDirs.externalDirectory("heypickup/media/profile photos"));
                localPath = photosDir + File.separator + fileName;
                File file = new File(localPath);
                // The file name comes from the server, so a name holding ".." could resolve
                // outside the photos directory; such a path returns false and nothing is written
                // for the picture.
                if (!isInsideDirectory(new File(photosDir), file)) {
                    Log.e(TAG, "Invalid profile pic path: " + url);
                    return false;
                }
                boolean exists = file.exists();
                // An existing file at that path is reused: the row gets the path and color right
                // away, and returning false keeps onPostExecute from deleting or rewriting it.
                if (!exists){
                    return downloadPic(url, localPath, color, userName);
                } else {
                    updatePicAndColor(localPath, userName, color);
                    return false;
                }

            } else {
                // With true, onPostExecute stores this marker as profile_pic and deletes the file
                // of the previous picture, if the row held a real path.
                localPath = "Brideto_no_photo";
                return true;
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Runs on the main thread. The old path is read before the update so it can be
            // compared with the new one; deleteOldFile leaves it alone when the two are equal,
            // ignoring case.
            if (aBoolean){
                String picPath = getProfilePic(userName);
                deleteOldFile(picPath, localPath);
                updatePicAndColor(localPath, userName, color);

            }

        }
    }

    /**
     * The server lists only app users: marks the contact's row as one, with its XMPP address (the
     * digits of its number at the app's domain), and asks for its presence when connected. Users
     * that are not in the roster are left alone.
     */
    public void markAppUser(String number) {
        // Keeps only the digits of the number: "+91 98765-43210" gives "919876543210", then "@"
        // and the domain.
        String jabberId = number.replaceAll("\\D", "") + "@" + XmppConnectionManager.DOMAIN;
        ContentValues values = new ContentValues();
        values.put("appuser", 1);
        values.put("jabber_id", jabberId);
        int updated = getContentResolver().update(MyContentProviders.rosterUri, values,
                "number= ?",
                new String[]{number});
        // Presence is asked for only when a roster row was changed and a connection manager exists
        // and reports a connection; otherwise the row is marked and the request is skipped.
        if (updated > 0 && !XmppConnectionManager.isInstanceNull() && XmppConnectionManager.getInstance().checkConnection()) {
            try {
                Roster.getInstanceFor(XmppConnectionManager.getInstance().getConnection())
                        .sendSubscriptionRequest(JidCreate.bareFrom(jabberId));
            } catch (XmppStringprepException | SmackException.NotLoggedInException
                    | SmackException.NotConnectedException | InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries through the application's resolver; if several rows share the number, only the first
     * row's profile_pic is read.
     */
    public  String getProfilePic(String userId){
        String path = null;
        Cursor profileCursor = HeyPickupApplication.getInstance().getContentResolver().query(MyContentProviders.rosterUri,
                new String[]{"profile_pic"},
                "number= ?", new String[]{userId}, null);
        // Returns null when no roster row matches.
        if (profileCursor != null && profileCursor.moveToFirst()) {
            path = profileCursor.getString(profileCursor.getColumnIndex("profile_pic"));
        }
        if (profileCursor != null) profileCursor.close();
        return path;
    }

    private boolean isInsideDirectory(File directory, File file) {
        try {
            String dirPath = directory.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator is appended so that a sibling such as "/x/profile photos2/a.jpg" does
            // not pass as inside "/x/profile photos"; canonical paths resolve ".." and links
            // before the comparison.
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /* Delete old files from storage */
    public void deleteOldFile(String oldPath, String newPath){
        // Deletes only when there is an old path and it differs from the new one; an old value of
        // "Brideto_no_photo" names no file in the working directory, so exists() fails and nothing
        // is removed.
        if (oldPath != null && !oldPath.equalsIgnoreCase(newPath)) {
            File oldFile = new File(oldPath);
            if (oldFile.exists()) oldFile.delete();
        }

    }

    /*  Downloads a profile picture from server to the profile photos directory  */
    public boolean downloadPic(String url, String localPath, String color, String userId){
        // The color is stored before the download starts, so it is kept even when the URL is
        // malformed or the copy fails.
        updateBackColor(color, userId);
        URL profilePicUrl = null;
        try {
            profilePicUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A malformed URL returns false, leaving profile_pic unchanged and no file written.
        if (profilePicUrl == null) {
            return false;
        }
        try {
            profilePicUrl.openConnection().connect();
            InputStream inputStream = new BufferedInputStream(profilePicUrl.openStream(), 8192);
            OutputStream outputStream = new FileOutputStream(localPath);
            // Copies in 1 KB chunks from an 8 KB buffered stream until read returns -1 at the end
            // of the data.
            byte data[] = new byte[1024];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();
            MediaSender.getInstance().createNoMediaDir(StorageDirs.externalDirectory("heypickup/media/profile photos") + File.separator);

            return true;
        } catch (IOException e) {
            // If the copy throws, the streams are not closed. A partial file is removed, so that a
            // later run downloads the picture again instead of taking it as present.
            e.printStackTrace();
            new File(localPath).delete();
            return false;
        }
    }
}
