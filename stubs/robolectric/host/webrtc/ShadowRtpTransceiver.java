// Stand-in (Robolectric shadow) for the natives of org.webrtc.RtpTransceiver, on webrtc-java.
package host.webrtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;

import dev.onvoid.webrtc.RTCRtpTransceiver;

/** Stand-in for RtpTransceiver's natives (see Engine): its sender, receiver, mid and media type. */
@Implements(value = RtpTransceiver.class, isInAndroidSdk = false)
public class ShadowRtpTransceiver {

    @Implementation
    protected static RtpSender nativeGetSender(long transceiver) {
        dev.onvoid.webrtc.RTCRtpSender sender = transceiver(transceiver).getSender();
        return new RtpSender(Engine.put(new Engine.Sender(sender, Engine.put(sender.getTrack()),
                transceiver(transceiver).getReceiver().getTrack().getKind())));
    }

    @Implementation
    protected static RtpReceiver nativeGetReceiver(long transceiver) {
        return new RtpReceiver(Engine.put(transceiver(transceiver).getReceiver()));
    }

    @Implementation
    protected static String nativeGetMid(long transceiver) {
        return transceiver(transceiver).getMid();
    }

    @Implementation
    protected static MediaStreamTrack.MediaType nativeGetMediaType(long transceiver) {
        return "audio".equals(transceiver(transceiver).getReceiver().getTrack().getKind())
                ? MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO : MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
    }

    private static RTCRtpTransceiver transceiver(long handle) {
        return Engine.get(handle);
    }
}
