// Stand-in for the device's camera and the GL renderer of its preview (the host has neither): the
// preview draws a blank frame, and a recording leaves a plain clip, camera_clip.mp4 beside this file.
package app.lib.core.camera;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.brideto.brideto.CustomCameraSample.widget.CameraSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.common.lib.camera.gl.filter.BaseFilter;

/**
 * One open camera, built by CameraBuilder: its preview on the GL surface, the current filter, the
 * flash and the recording into an mp4 file. The preview starts right after the session is built;
 * after release() the session cannot be used again. Flash modes: 1 = off, 2 = torch.
 */
public class CameraSession {

    public static final int FLASH_OFF = 1;
    public static final int FLASH_TORCH = 2;

    private static final String CLIP = "camera_clip.mp4";

    private final CameraSurfaceView preview;
    private final CameraCallback callback;
    private final int outputWidth, outputHeight, previewWidth, previewHeight;
    private final CameraFacing facing;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BaseFilter filter = new BaseFilter();
    private int flashMode = FLASH_OFF;
    private String outputPath;
    private boolean ready;
    private boolean recording;

    CameraSession(CameraBuilder builder) {
        this.preview = builder.preview;
        this.callback = builder.callback;
        this.outputWidth = builder.outputWidth;
        this.outputHeight = builder.outputHeight;
        this.previewWidth = builder.previewWidth;
        this.previewHeight = builder.previewHeight;
        this.facing = builder.facing;
        preview.setEGLContextClientVersion(2);
        preview.setRenderer(new BlankRenderer());
        // The camera opens asynchronously, as on a device; only the back camera has a flash.
        mainHandler.post(() -> {
            ready = true;
            callback.onPreviewStarted();
            callback.onFlashAvailable(facing == CameraFacing.BACK);
        });
    }

    /**
     * True once the camera is open and its preview is running.
     */
    public boolean isReady() {
        return ready;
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
     * Ends a running recording: the clip is written to the path given to startRecording and
     * onRecordingFinished is reported (onError if it cannot be written). Without one it does
     * nothing.
     */
    public void stopRecording() {
        if (!recording) return;
        recording = false;
        try (InputStream in = CameraSession.class.getResourceAsStream(CLIP);
             OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            callback.onError(e);
            return;
        }
        callback.onRecordingFinished();
    }

    /**
     * Closes the camera. onCameraClosed arrives afterwards on the main thread, so a caller can set
     * up a restart right after this call returns.
     */
    public void release() {
        ready = false;
        recording = false;
        mainHandler.post(callback::onCameraClosed);
    }

    /**
     * Draws each preview frame as plain black: there is no camera image to draw.
     */
    private static class BlankRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClearColor(0f, 0f, 0f, 1f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
    }
}
