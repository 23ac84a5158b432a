// Stand-in (Robolectric shadow) for the natives of org.webrtc.VideoTrack, on webrtc-java.
package host.webrtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

import dev.onvoid.webrtc.media.video.VideoTrackSink;

/** Stand-in for VideoTrack's natives (see Engine): the app's sinks (renderers) get the engine track's frames. */
@Implements(value = VideoTrack.class, isInAndroidSdk = false)
public class ShadowVideoTrack {

    @Implementation
    protected static long nativeWrapSink(VideoSink sink) {
        return Engine.put((VideoTrackSink) frame -> {
            org.webrtc.VideoFrame appFrame = Engine.toApp(frame);
            sink.onFrame(appFrame);
            appFrame.release();
        });
    }

    @Implementation
    protected static void nativeAddSink(long track, long sink) {
        Engine.<dev.onvoid.webrtc.media.video.VideoTrack>get(track).addSink(Engine.get(sink));
    }

    @Implementation
    protected static void nativeRemoveSink(long track, long sink) {
        Engine.<dev.onvoid.webrtc.media.video.VideoTrack>get(track).removeSink(Engine.get(sink));
    }
}
