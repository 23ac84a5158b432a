// Stand-in for WebRTC's legacy org.webrtc.voiceengine audio classes (not in the served
// org.jitsi:webrtc build): only the members this app calls. No legacy voice engine runs here to
// read the setting, so it is not kept.
package org.webrtc.voiceengine;

public final class WebRtcAudioUtils {

    private WebRtcAudioUtils() {
    }

    /** True asks for WebRTC's own echo canceller instead of the platform one. */
    public static void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
    }
}
