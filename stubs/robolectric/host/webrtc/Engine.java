// Stand-in for the natives of org.webrtc under Robolectric (org.jitsi:webrtc has Android natives
// only): objects of webrtc-java, the JVM build of the same engine, behind the shadows of this package.
package host.webrtc;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.webrtc.IceCandidate;
import org.webrtc.JavaI420Buffer;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;

import dev.onvoid.webrtc.CreateSessionDescriptionObserver;
import dev.onvoid.webrtc.PeerConnectionObserver;
import dev.onvoid.webrtc.RTCIceCandidate;
import dev.onvoid.webrtc.RTCIceConnectionState;
import dev.onvoid.webrtc.RTCIceGatheringState;
import dev.onvoid.webrtc.RTCPeerConnectionState;
import dev.onvoid.webrtc.RTCRtpTransceiver;
import dev.onvoid.webrtc.RTCSdpType;
import dev.onvoid.webrtc.RTCSessionDescription;
import dev.onvoid.webrtc.RTCSignalingState;
import dev.onvoid.webrtc.SetSessionDescriptionObserver;
import dev.onvoid.webrtc.media.video.I420Buffer;
import dev.onvoid.webrtc.media.video.NativeI420Buffer;

/**
 * Stand-in for the natives of org.webrtc (org.jitsi:webrtc ships them for Android only) under
 * Robolectric: the "native pointers" that the org.webrtc classes keep are handles of objects of
 * webrtc-java (dev.onvoid.webrtc), the same engine built for the JVM, which the shadows of this
 * package call. Also the conversions between the two APIs' descriptions, candidates and frames.
 */
final class Engine {

    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private Engine() {
    }

    /** A new handle for an engine object; 0 for null, as for a null native pointer. */
    static long put(Object object) {
        if (object == null) {
            return 0;
        }
        // Each call gives a fresh handle, even for an object already stored, so one engine object
        // can have several handles, where a native pointer would be one.
        long handle = nextHandle.getAndIncrement();
        objects.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle) {
        return (T) objects.get(handle);
    }

    /** An engine sender with the handle of its track (0 for none yet) and its media kind. */
    static final class Sender {
        final dev.onvoid.webrtc.RTCRtpSender sender;
        final long track;
        final String kind;

        Sender(dev.onvoid.webrtc.RTCRtpSender sender, long track, String kind) {
            this.sender = sender;
            this.track = track;
            this.kind = kind;
        }
    }

    static RTCSessionDescription toEngine(SessionDescription description) {
        return new RTCSessionDescription(RTCSdpType.valueOf(description.type.name().replace("PRANSWER", "PR_ANSWER")),
                description.description);
    }

    static CreateSessionDescriptionObserver created(SdpObserver observer) {
        return new CreateSessionDescriptionObserver() {
            @Override
            public void onSuccess(RTCSessionDescription description) {
                observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.valueOf(
                        description.sdpType.name().replace("PR_ANSWER", "PRANSWER")), description.sdp));
            }

            @Override
            public void onFailure(String error) {
                observer.onCreateFailure(error);
            }
        };
    }

    static SetSessionDescriptionObserver set(SdpObserver observer) {
        return new SetSessionDescriptionObserver() {
            @Override
            public void onSuccess() {
                observer.onSetSuccess();
            }

            @Override
            public void onFailure(String error) {
                observer.onSetFailure(error);
            }
        };
    }

    /** The engine's peer connection events handed to the app's PeerConnection.Observer. */
    static PeerConnectionObserver observer(PeerConnection.Observer observer) {
        // Only these events reach the app's observer; onAddStream, onAddTrack, onDataChannel and
        // onIceCandidatesRemoved, which a device's natives also call, never come.
        return new PeerConnectionObserver() {
            @Override
            public void onSignalingChange(RTCSignalingState state) {
                observer.onSignalingChange(PeerConnection.SignalingState.valueOf(state.name().replace("PR_ANSWER", "PRANSWER")));
            }

            @Override
            public void onConnectionChange(RTCPeerConnectionState state) {
                observer.onConnectionChange(PeerConnection.PeerConnectionState.valueOf(state.name()));
            }

            @Override
            public void onIceConnectionChange(RTCIceConnectionState state) {
                observer.onIceConnectionChange(PeerConnection.IceConnectionState.valueOf(state.name()));
            }

            @Override
            public void onIceConnectionReceivingChange(boolean receiving) {
                observer.onIceConnectionReceivingChange(receiving);
            }

            @Override
            public void onIceGatheringChange(RTCIceGatheringState state) {
                observer.onIceGatheringChange(PeerConnection.IceGatheringState.valueOf(state.name()));
            }

            @Override
            public void onIceCandidate(RTCIceCandidate candidate) {
                observer.onIceCandidate(new IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp));
            }

            @Override
            public void onRenegotiationNeeded() {
                observer.onRenegotiationNeeded();
            }

            @Override
            public void onTrack(RTCRtpTransceiver transceiver) {
                observer.onTrack(ReflectionHelpers.callConstructor(RtpTransceiver.class,
                        ClassParameter.from(long.class, put(transceiver))));
            }
        };
    }

    /** A frame of the app (camera) as an engine frame: its I420 planes copied. */
    static dev.onvoid.webrtc.media.video.VideoFrame toEngine(VideoFrame.Buffer buffer, int rotation, long timestampNs) {
        VideoFrame.I420Buffer from = buffer.toI420();
        NativeI420Buffer to = NativeI420Buffer.allocate(from.getWidth(), from.getHeight());
        int chromaWidth = (from.getWidth() + 1) / 2;
        int chromaHeight = (from.getHeight() + 1) / 2;
        copyPlane(from.getDataY(), from.getStrideY(), to.getDataY(), to.getStrideY(), from.getWidth(), from.getHeight());
        copyPlane(from.getDataU(), from.getStrideU(), to.getDataU(), to.getStrideU(), chromaWidth, chromaHeight);
        copyPlane(from.getDataV(), from.getStrideV(), to.getDataV(), to.getStrideV(), chromaWidth, chromaHeight);
        from.release();
        return new dev.onvoid.webrtc.media.video.VideoFrame(to, rotation, timestampNs);
    }

    /** An engine frame (a remote track's) as a frame of the app, for its sinks (renderers). */
    static VideoFrame toApp(dev.onvoid.webrtc.media.video.VideoFrame frame) {
        I420Buffer from = frame.buffer.toI420();
        int chromaWidth = (from.getWidth() + 1) / 2;
        int chromaHeight = (from.getHeight() + 1) / 2;
        ByteBuffer y = ByteBuffer.allocateDirect(from.getWidth() * from.getHeight());
        ByteBuffer u = ByteBuffer.allocateDirect(chromaWidth * chromaHeight);
        ByteBuffer v = ByteBuffer.allocateDirect(chromaWidth * chromaHeight);
        copyPlane(from.getDataY(), from.getStrideY(), y, from.getWidth(), from.getWidth(), from.getHeight());
        copyPlane(from.getDataU(), from.getStrideU(), u, chromaWidth, chromaWidth, chromaHeight);
        copyPlane(from.getDataV(), from.getStrideV(), v, chromaWidth, chromaWidth, chromaHeight);
        JavaI420Buffer to = JavaI420Buffer.wrap(from.getWidth(), from.getHeight(), y, from.getWidth(), u, chromaWidth,
                v, chromaWidth, null);
        from.release();
        return new VideoFrame(to, frame.rotation, frame.timestampNs);
    }

    private static void copyPlane(ByteBuffer from, int fromStride, ByteBuffer to, int toStride, int width, int height) {
        byte[] row = new byte[width];
        for (int line = 0; line < height; line++) {
            from.position(line * fromStride);
            from.get(row);
            to.position(line * toStride);
            to.put(row);
        }
        from.rewind();
        to.rewind();
    }
}
