/*
 * Uploads a video status post. startUpload packs the sender, receiver, file name and file path
 * into an "upload" intent. onHandleIntent then sends that file with a multipart POST on the worker
 * thread, along with the file name, sender, user name and isstatus=1. It blocks until finish
 * returns the server's reply. A reply of "0" and an IOException are both logged as failure;
 * nothing is stored or retried.
 */
package com.brideto.brideto.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.constants.AppConstants;
import app.gallery.util.MultipartUploader;
import app.chat2.IdFormatter;
import app.prefs.AppPreferences;

import java.io.File;
import java.io.IOException;

public class GlobalVideoPostUploadService extends IntentService {
    public  static final String TAG = GlobalVideoPostUploadService.class.getSimpleName();

    public GlobalVideoPostUploadService() {
        super("GlobalImagePostUploadService");
    }

    public static void startUpload(Context context, String sender_name, String receiver_name,
                                     String filename, String file_path){
        Intent intent = new Intent(context, GlobalVideoPostUploadService.class);
        intent.setAction("upload");
        intent.putExtra("sender_name", sender_name);
        intent.putExtra("receiver_name", receiver_name);
        intent.putExtra("file_path", file_path);
        intent.putExtra("filename", filename);
        Log.e(TAG, "Upload service start Method!");
        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "On Destroy");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "Intent of upload service !");
        if (intent != null) {
            String action = intent.getAction();
            if ("upload".equals(action)) {
                String sender_name = intent.getStringExtra("sender_name");
                String receiver_name = intent.getStringExtra("receiver_name");
                String filename = intent.getStringExtra("filename");
                String file_path = intent.getStringExtra("file_path");
                try {
                    // The upload runs synchronously on the worker thread, so later intents wait
                    // until finish returns or throws.
                    MultipartUploader multipart = new MultipartUploader(AppConstants.urlVideoUpload, "UTF-8");
                    multipart.addFormField("file_name", filename);
                    multipart.addFormField("sender_name", IdFormatter.format(AppPreferences.getInstance().getSenderName()));
                    multipart.addFormField("receiver_name", sender_name);
                    multipart.addFilePart("file_contents", new File(file_path));
                    multipart.addFormField("isstatus","1");
                    multipart.addFormField("user_name",AppPreferences.getInstance().getUserName());
                    // A reply of "0", with surrounding spaces ignored, counts as failure and
                    // anything else as success; both outcomes are only logged.
                    String postResponse = multipart.finish();
                    Log.e(TAG, "Post Upload Response: " + postResponse);
                    if (postResponse.trim().equalsIgnoreCase("0")) {
                        Log.e(TAG, "Post Upload Failed");

                    } else {
                        Log.e(TAG, "Uploaded Response: " + postResponse.trim());
                    }
                } catch (IOException ex) {
                    // On an I/O error the upload is dropped: the intent is not queued again and
                    // the file is left where it is.
                    ex.printStackTrace();
                    Log.e(TAG, "Post Upload Failed !");

                }
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e(TAG, "On Task Removed");
    }
}
