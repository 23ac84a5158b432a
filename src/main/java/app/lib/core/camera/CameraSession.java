package app.lib.core.camera;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import app.common.lib.camera.gl.filter.BaseFilter;

/**
 * One camera session, built by CameraBuilder. It opens no camera: it is never ready, and flash,
 * filter and focus calls do nothing. Recording only tracks its state and reports its end. Flash
 * modes: 1 = off, 2 = torch.
 */
public class CameraSession {

    private final CameraCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean recording;

    CameraSession(CameraCallback callback) {
        this.callback = callback;
    }

    /**
     * True once the camera is open and its preview is running.
     */
    public boolean isReady() {
        return false;
    }

    public void setFlashMode(int flashMode) {
    }

    public void commitFlash() {
    }

    public void setFilter(BaseFilter filter) {
    }

    public void focusOnTouch(MotionEvent event) {
    }

    public void startRecording(String outputPath) {
        recording = true;
    }

    /**
     * Ends a running recording and reports onRecordingFinished; without one it does nothing.
     */
    public void stopRecording() {
        if (!recording) return;
        recording = false;
        callback.onRecordingFinished();
    }

    /**
     * Closes the session. onCameraClosed arrives afterwards on the main thread, so a caller can set
     * up a restart right after this call returns.
     */
    public void release() {
        mainHandler.post(callback::onCameraClosed);
    }
}
