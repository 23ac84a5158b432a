// Stand-in for WebRTC's legacy org.webrtc.voiceengine audio classes (not in the served
// org.jitsi:webrtc build): only the members this app calls. The flag is kept for the audio code.
package org.webrtc.voiceengine;

public final class WebRtcAudioUtils {

    private static volatile boolean useWebRtcBasedAcousticEchoCanceler;

    private WebRtcAudioUtils() {
    }

    /** True asks for WebRTC's own echo canceller instead of the platform one. */
    public static synchronized void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        useWebRtcBasedAcousticEchoCanceler = enable;
    }
}
