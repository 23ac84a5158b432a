// Stand-in (Robolectric shadow) for the natives of org.webrtc's video track source, on webrtc-java.
package host.webrtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;

import dev.onvoid.webrtc.media.video.CustomVideoSource;

/** Stand-in for the video source's natives (see Engine): captured frames go unscaled to the engine source. */
@Implements(className = "org.webrtc.NativeAndroidVideoTrackSource", isInAndroidSdk = false)
public class ShadowNativeAndroidVideoTrackSource {

    @Implementation
    protected static VideoProcessor.FrameAdaptationParameters nativeAdaptFrame(long source, int width, int height,
            int rotation, long timestampNs) {
        // Never crops, scales or drops, even after adaptOutputFormat, unlike a device.
        return new VideoProcessor.FrameAdaptationParameters(0, 0, width, height, width, height, timestampNs, false);
    }

    @Implementation
    protected static void nativeOnFrameCaptured(long source, int rotation, long timestampNs, VideoFrame.Buffer buffer) {
        dev.onvoid.webrtc.media.video.VideoFrame frame = Engine.toEngine(buffer, rotation, timestampNs);
        Engine.<CustomVideoSource>get(source).pushFrame(frame);
        frame.release();
    }
}
