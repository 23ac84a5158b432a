// Stand-in (Robolectric shadow) for the natives of org.webrtc.RtpSender, on webrtc-java.
package host.webrtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.RtpSender;

/** Stand-in for RtpSender's natives (see Engine): the track a sender sends. */
@Implements(value = RtpSender.class, isInAndroidSdk = false)
public class ShadowRtpSender {

    @Implementation
    protected static long nativeGetTrack(long sender) {
        return Engine.<Engine.Sender>get(sender).track;
    }

    @Implementation
    protected static String nativeGetMediaType(long sender) {
        return Engine.<Engine.Sender>get(sender).kind;
    }

    @Implementation
    protected static String nativeGetId(long sender) {
        // The handle stands in for the sender's id.
        return String.valueOf(sender);
    }
}
