// Stand-in (Robolectric shadow) for the natives of org.webrtc.MediaStreamTrack, on webrtc-java.
package host.webrtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.MediaStreamTrack;

/** Stand-in for MediaStreamTrack's natives (see Engine): kind, id, enabled, state of the engine track. */
@Implements(value = MediaStreamTrack.class, isInAndroidSdk = false)
public class ShadowMediaStreamTrack {

    @Implementation
    protected static String nativeGetId(long track) {
        return track(track).getId();
    }

    @Implementation
    protected static String nativeGetKind(long track) {
        return track(track).getKind();
    }

    @Implementation
    protected static boolean nativeGetEnabled(long track) {
        return track(track).isEnabled();
    }

    @Implementation
    protected static boolean nativeSetEnabled(long track, boolean enabled) {
        track(track).setEnabled(enabled);
        return true;
    }

    @Implementation
    protected static MediaStreamTrack.State nativeGetState(long track) {
        return MediaStreamTrack.State.valueOf(track(track).getState().name());
    }

    private static dev.onvoid.webrtc.media.MediaStreamTrack track(long handle) {
        return Engine.get(handle);
    }
}
