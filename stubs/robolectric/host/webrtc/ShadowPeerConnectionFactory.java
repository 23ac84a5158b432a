// Stand-in (Robolectric shadow) for the natives of org.webrtc.PeerConnectionFactory, on webrtc-java.
package host.webrtc;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SSLCertificateVerifier;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;

import dev.onvoid.webrtc.RTCConfiguration;
import dev.onvoid.webrtc.media.audio.AudioOptions;
import dev.onvoid.webrtc.media.audio.AudioTrackSource;
import dev.onvoid.webrtc.media.audio.HeadlessAudioDeviceModule;
import dev.onvoid.webrtc.media.video.CustomVideoSource;
import dev.onvoid.webrtc.media.video.VideoTrackSource;

/**
 * Stand-in for PeerConnectionFactory's natives (see Engine): an engine factory on a headless audio
 * device (a silent microphone, no speaker), its audio and video sources and tracks, and peer
 * connections with the app's observer. The configuration names no ICE server, so the engine
 * gathers host candidates on this machine's own interfaces.
 */
@Implements(value = PeerConnectionFactory.class, isInAndroidSdk = false)
public class ShadowPeerConnectionFactory {

    @Implementation
    protected static PeerConnectionFactory nativeCreatePeerConnectionFactory(Context context,
            PeerConnectionFactory.Options options, long audioDeviceModule, long audioEncoderFactory,
            long audioDecoderFactory, VideoEncoderFactory encoderFactory, VideoDecoderFactory decoderFactory,
            long audioProcessing, long fecControllerFactory, long networkControllerFactory,
            long networkStatePredictorFactory, long neteqFactory) {
        // The app's options, audio device module and codec factories are all ignored.
        long factory = Engine.put(new dev.onvoid.webrtc.PeerConnectionFactory(new HeadlessAudioDeviceModule()));
        return ReflectionHelpers.callConstructor(PeerConnectionFactory.class, ClassParameter.from(long.class, factory));
    }

    @Implementation
    protected static long nativeCreateAudioSource(long factory, MediaConstraints constraints) {
        return Engine.put(factory(factory).createAudioSource(new AudioOptions()));
    }

    @Implementation
    protected static long nativeCreateAudioTrack(long factory, String id, long source) {
        return Engine.put(factory(factory).createAudioTrack(id, Engine.<AudioTrackSource>get(source)));
    }

    @Implementation
    protected static long nativeCreateVideoSource(long factory, boolean isScreencast, boolean alignTimestamps) {
        return Engine.put(new CustomVideoSource());
    }

    @Implementation
    protected static long nativeCreateVideoTrack(long factory, String id, long source) {
        return Engine.put(factory(factory).createVideoTrack(id, Engine.<VideoTrackSource>get(source)));
    }

    @Implementation
    protected static long nativeCreatePeerConnection(long factory, PeerConnection.RTCConfiguration configuration,
            MediaConstraints constraints, long observer, SSLCertificateVerifier verifier) {
        // The app's configuration (ICE servers, policies) and constraints are ignored; every
        // connection gets a blank RTCConfiguration.
        return Engine.put(factory(factory).createPeerConnection(new RTCConfiguration(),
                Engine.observer(Engine.<PeerConnection.Observer>get(observer))));
    }

    @Implementation
    protected static void nativeFreeFactory(long factory) {
        factory(factory).dispose();
    }

    private static dev.onvoid.webrtc.PeerConnectionFactory factory(long handle) {
        return Engine.get(handle);
    }
}
