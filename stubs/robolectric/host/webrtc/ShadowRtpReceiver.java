// Stand-in (Robolectric shadow) for the natives of org.webrtc.RtpReceiver, on webrtc-java.
package host.webrtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.RtpReceiver;

import dev.onvoid.webrtc.RTCRtpReceiver;

/** Stand-in for RtpReceiver's natives (see Engine): the remote track a receiver gets. */
@Implements(value = RtpReceiver.class, isInAndroidSdk = false)
public class ShadowRtpReceiver {

    @Implementation
    protected static long nativeGetTrack(long receiver) {
        return Engine.put(Engine.<RTCRtpReceiver>get(receiver).getTrack());
    }

    @Implementation
    protected static String nativeGetId(long receiver) {
        // The handle stands in for the receiver's id.
        return String.valueOf(receiver);
    }
}
