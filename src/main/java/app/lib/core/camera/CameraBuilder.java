package app.lib.core.camera;

import android.app.Activity;

import com.brideto.brideto.CustomCameraSample.widget.CameraSurfaceView;

/**
 * Collects the settings of a camera session and builds it. The session opens no camera, so only
 * the callback is kept.
 */
public class CameraBuilder {

    private CameraCallback callback;

    public CameraBuilder(Activity activity, CameraSurfaceView preview) {
    }

    public CameraBuilder setCallback(CameraCallback callback) {
        this.callback = callback;
        return this;
    }

    public CameraBuilder setOutputSize(int width, int height) {
        return this;
    }

    public CameraBuilder setPreviewSize(int width, int height) {
        return this;
    }

    public CameraBuilder setFacing(CameraFacing facing) {
        return this;
    }

    public CameraSession build() {
        return new CameraSession(callback);
    }
}
