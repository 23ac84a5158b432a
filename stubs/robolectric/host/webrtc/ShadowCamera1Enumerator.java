// Stand-in (Robolectric shadow) for the device's cameras as org.webrtc lists them.
package host.webrtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.Camera1Enumerator;

/** Stand-in for the device's cameras as WebRTC lists them: one front camera (its capture: ShadowCameraCapturer). */
@Implements(value = Camera1Enumerator.class, isInAndroidSdk = false)
public class ShadowCamera1Enumerator {

    static final String FRONT_CAMERA = "Camera 1, Facing front, Orientation 270";

    @Implementation
    protected String[] getDeviceNames() {
        return new String[]{FRONT_CAMERA};
    }

    @Implementation
    protected boolean isFrontFacing(String deviceName) {
        return FRONT_CAMERA.equals(deviceName);
    }

    @Implementation
    protected boolean isBackFacing(String deviceName) {
        return false;
    }
}
