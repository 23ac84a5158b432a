/*
 * Forwards every touch on the camera preview to the session's tap-to-focus and consumes the event,
 * so the preview receives the whole gesture.
 */
package com.brideto.brideto.CustomCameraSample;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class CameraTouchListener implements View.OnTouchListener {
    final CameraRecordActivity activityRef;

    CameraTouchListener(CameraRecordActivity activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // The session is null between releaseCamera and the next startCamera.
        if (activityRef.cameraSession != null) {
            activityRef.cameraSession.focusOnTouch(ev);
        }
        Log.e("Camera ", "On Touch Click");
        return true;
    }
}
