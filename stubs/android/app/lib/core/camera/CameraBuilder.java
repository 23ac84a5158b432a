// Stand-in for the device's camera (see CameraSession): collects a session's settings and builds it.
package app.lib.core.camera;

import android.app.Activity;

import com.brideto.brideto.CustomCameraSample.widget.CameraSurfaceView;

/**
 * Collects the settings of a camera session and builds it. Preview and output sizes are given in
 * portrait order (width, height); the defaults are 720x1280 and the front camera.
 */
public class CameraBuilder {

    final CameraSurfaceView preview;
    CameraCallback callback;
    int outputWidth = 720;
    int outputHeight = 1280;
    int previewWidth = 720;
    int previewHeight = 1280;
    CameraFacing facing = CameraFacing.FRONT;

    public CameraBuilder(Activity activity, CameraSurfaceView preview) {
        this.preview = preview;
    }

    public CameraBuilder setCallback(CameraCallback callback) {
        this.callback = callback;
        return this;
    }

    public CameraBuilder setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
        return this;
    }

    public CameraBuilder setPreviewSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
        return this;
    }

    public CameraBuilder setFacing(CameraFacing facing) {
        this.facing = facing;
        return this;
    }

    public CameraSession build() {
        return new CameraSession(this);
    }
}
