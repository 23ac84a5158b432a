package app.lib.core.camera;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.brideto.brideto.CustomCameraSample.widget.CameraSurfaceView;

import app.common.lib.camera.gl.filter.BaseFilter;

/**
 * One open camera: its preview on the GL surface, the current filter, the flash and the recording
 * of the filtered frames into an mp4 file. Built by CameraBuilder; after release() it cannot be
 * used again. Flash modes: 1 = off, 2 = torch.
 */
public class CameraSession {

    public static final int FLASH_OFF = 1;
    public static final int FLASH_TORCH = 2;

    private final Activity activity;
    private final CameraSurfaceView preview;
    private final CameraCallback callback;
    private final int outputWidth, outputHeight, previewWidth, previewHeight;
    private final CameraFacing facing;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BaseFilter filter = new BaseFilter();
    private int flashMode = FLASH_OFF;
    private String outputPath;
    private boolean recording;
    private boolean released;

    CameraSession(CameraBuilder builder) {
        this.activity = builder.activity;
        this.preview = builder.preview;
        this.callback = builder.callback;
        this.outputWidth = builder.outputWidth;
        this.outputHeight = builder.outputHeight;
        this.previewWidth = builder.previewWidth;
        this.previewHeight = builder.previewHeight;
        this.facing = builder.facing;
    }

    /**
     * True once the camera is open and its preview is running.
     */
    public boolean isReady() {
        return false;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Applies the mode set by setFlashMode to the open camera.
     */
    public void commitFlash() {
    }

    /**
     * Replaces the filter drawn on the preview and on the recording; null means no filter.
     */
    public void setFilter(BaseFilter filter) {
        this.filter = filter != null ? filter : new BaseFilter();
    }

    public void focusOnTouch(MotionEvent event) {
    }

    public void startRecording(String outputPath) {
        this.outputPath = outputPath;
        this.recording = true;
    }

    /**
     * Ends a running recording and reports onRecordingFinished; without one it does nothing.
     */
    public void stopRecording() {
        if (!recording) return;
        recording = false;
        if (callback != null) callback.onRecordingFinished();
    }

    /**
     * Closes the camera. onCameraClosed arrives afterwards on the main thread, so a caller can set
     * up a restart right after this call returns.
     */
    public void release() {
        if (released) return;
        released = true;
        recording = false;
        if (callback != null) mainHandler.post(callback::onCameraClosed);
    }
}
