// Stand-in (Robolectric shadow) for a device camera's capture in org.webrtc.
package host.webrtc;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.CapturerObserver;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

/** Stand-in for a camera's capture: a plain generated frame (mid grey) at the asked size and rate. */
@Implements(className = "org.webrtc.CameraCapturer", isInAndroidSdk = false)
public class ShadowCameraCapturer {

    @RealObject
    private Object real;
    private Timer timer;

    @Implementation
    protected synchronized void startCapture(int width, int height, int framerate) {
        CapturerObserver observer = ReflectionHelpers.getField(real, "capturerObserver");
        int chromaWidth = (width + 1) / 2;
        int chromaSize = chromaWidth * ((height + 1) / 2);
        JavaI420Buffer buffer = JavaI420Buffer.wrap(width, height, plane(width * height), width,
                plane(chromaSize), chromaWidth, plane(chromaSize), chromaWidth, null);
        observer.onCapturerStarted(true);
        timer = new Timer("camera");
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (ShadowCameraCapturer.this) {
                    if (timer != null) {
                        // Rotation is always 0 and frames come on a Timer thread; a device's
                        // capturer rotates by camera orientation.
                        observer.onFrameCaptured(new VideoFrame(buffer, 0, System.nanoTime()));
                    }
                }
            }
        }, 0, 1000 / framerate);
    }

    /** Returns once no frame is on its way (the engine may be disposed next). */
    @Implementation
    protected synchronized void stopCapture() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            ReflectionHelpers.<CapturerObserver>getField(real, "capturerObserver").onCapturerStopped();
        }
    }

    @Implementation
    protected void dispose() {
        stopCapture();
    }

    private static ByteBuffer plane(int size) {
        ByteBuffer plane = ByteBuffer.allocateDirect(size);
        for (int i = 0; i < size; i++) {
            plane.put((byte) 128);
        }
        plane.rewind();
        return plane;
    }
}
