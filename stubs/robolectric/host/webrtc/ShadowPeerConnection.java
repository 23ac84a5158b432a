// Stand-in (Robolectric shadow) for the natives of org.webrtc.PeerConnection, on webrtc-java.
package host.webrtc;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import dev.onvoid.webrtc.RTCAnswerOptions;
import dev.onvoid.webrtc.RTCIceCandidate;
import dev.onvoid.webrtc.RTCOfferOptions;
import dev.onvoid.webrtc.RTCPeerConnection;
import dev.onvoid.webrtc.media.MediaStreamTrack;

/** Stand-in for PeerConnection's natives (see Engine): offer, answer, descriptions, candidates, tracks, close. */
@Implements(value = PeerConnection.class, isInAndroidSdk = false)
public class ShadowPeerConnection {

    @RealObject
    private PeerConnection real;

    @Implementation
    protected static long nativeCreatePeerConnectionObserver(PeerConnection.Observer observer) {
        return Engine.put(observer);
    }

    @Implementation
    protected void nativeCreateOffer(SdpObserver observer, MediaConstraints constraints) {
        // MediaConstraints are ignored, unlike on a device, e.g. OfferToReceiveAudio.
        engine().createOffer(new RTCOfferOptions(), Engine.created(observer));
    }

    @Implementation
    protected void nativeCreateAnswer(SdpObserver observer, MediaConstraints constraints) {
        engine().createAnswer(new RTCAnswerOptions(), Engine.created(observer));
    }

    @Implementation
    protected void nativeSetLocalDescription(SdpObserver observer, SessionDescription description) {
        engine().setLocalDescription(Engine.toEngine(description), Engine.set(observer));
    }

    @Implementation
    protected void nativeSetRemoteDescription(SdpObserver observer, SessionDescription description) {
        engine().setRemoteDescription(Engine.toEngine(description), Engine.set(observer));
    }

    @Implementation
    protected boolean nativeAddIceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        // Always true; a device gives false for a candidate it cannot add.
        engine().addIceCandidate(new RTCIceCandidate(sdpMid, sdpMLineIndex, sdp));
        return true;
    }

    @Implementation
    protected RtpSender nativeAddTrack(long track, List<String> streamIds) {
        MediaStreamTrack engineTrack = Engine.get(track);
        return new RtpSender(Engine.put(new Engine.Sender(engine().addTrack(engineTrack, streamIds), track,
                engineTrack.getKind())));
    }

    @Implementation
    protected void nativeClose() {
        engine().close();
    }

    private RTCPeerConnection engine() {
        return Engine.get(ReflectionHelpers.<Long>getField(real, "nativePeerConnection"));
    }
}
