/*
 * Landscape variant of the camera screen: it supplies its own layout, wires the views through
 * initViews, then switches preview and output to 1280x720. The new sizes take effect because
 * startCamera reads them in onResume, which runs after onCreate.
 */
package com.brideto.brideto.CustomCameraSample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brideto.brideto.R;

public class LandscapeCameraActivity extends CameraRecordActivity {

    public static void start(Activity activity){
        // Starts the screen without the "isPhoto" extra, so it opens in video mode.
        Intent intent =new Intent(activity,LandscapeCameraActivity.class);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_camera_activity_landscape);
        initViews();


        // Set output sizes for landscape
        this.outputWidth = 1280;
        this.outputHeight = 720;

        // Set preview sizes for landscape
        this.previewWidth = 1280;
        this.previewHeight = 720;
    }

}
