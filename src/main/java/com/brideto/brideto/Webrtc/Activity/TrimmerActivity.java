/*
 * Lets the user trim a video to a length limit and hands the trimmed file's path back to the
 * calling screen. onCreate reads the source path and maximum duration from the launch intent. It
 * sets up the HgLVideoTrimmer view with them, registers this activity as its listener and points
 * its output at the shared temp media directory. From then on the trimmer drives the flow:
 * onTrimStarted shows a non-cancelable progress dialog, and onTrimResult or onError cancels it;
 * only a result finishes the activity, with RESULT_OK.
 */
package com.brideto.brideto.Webrtc.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.brideto.brideto.R;
import com.brideto.brideto.videoTrimmer.HgLVideoTrimmer;
import com.brideto.brideto.videoTrimmer.listeners.HgLVideoListener;
import com.brideto.brideto.videoTrimmer.listeners.TrimVideoListener;

import app.storage2.StorageDirs;

import java.io.File;

public class TrimmerActivity extends AppCompatActivity implements HgLVideoListener, TrimVideoListener {

    private HgLVideoTrimmer videoTrimmer;
    private ProgressDialog progressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("tg", "resultCode = " + resultCode + " data " + data);
    }

    private void returnVideoPath(String path) {
        Intent data = new Intent();
        data.putExtra("status_video", path);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trimmer);

        Intent extraIntent = getIntent();
        // With no intent the limit stays 10 and the URI an empty string. A missing duration extra
        // also gives 10, while a missing path extra yields null, which the later null check skips.
        int maxDuration = 10;
        String videoURI = "";

        if (extraIntent != null) {
            videoURI = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
            maxDuration = extraIntent.getIntExtra("VIDEO_TOTAL_DURATION", 10);
        }

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it during a trim; only onTrimResult and
        // onError close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.trimming_progress));

        videoTrimmer = findViewById(R.id.timeLine);

        if (videoTrimmer != null) {
            Log.e("tg", "maxDuration = " + maxDuration);

            videoTrimmer.setMaxDuration(maxDuration);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnHgLVideoListener(this);
            videoTrimmer.setDestinationPath(getDestinationPath());

            if (videoURI != null) {
                if (videoTrimmer != null) {
                    videoTrimmer.setVideoURI(Uri.parse(videoURI));
                    videoTrimmer.setVideoInformationVisibility(true);
                }
            }
        }
    }

    /**
     * Ends with a separator, giving a directory prefix. StatusEditorActivity saves its edited
     * images into the same heypickup/media/temp directory.
     */
    public static String getDestinationPath() {
        return StorageDirs.externalDirectory("heypickup/media/temp") + File.separator;
    }

    @Override
    public void onError(final String message) {
        progressDialog.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onVideoPrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onTrimStarted() {
        progressDialog.show();
    }

    @Override
    public void onTrimResult(final Uri uri) {
        // Finishing is posted with runOnUiThread so it runs on the main thread, whichever thread
        // delivers this callback. The caller reads the file path from the status_video extra.
        progressDialog.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                returnVideoPath(uri.getPath());
            }
        });
    }
}
