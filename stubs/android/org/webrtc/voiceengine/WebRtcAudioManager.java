// Stand-in for WebRTC's legacy org.webrtc.voiceengine audio classes (not in the served
// org.jitsi:webrtc build): only the members this app calls. The flag is kept for the audio code.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {

    private static volatile boolean blacklistDeviceForOpenSLESUsage;

    private WebRtcAudioManager() {
    }

    /** True keeps this device off the OpenSL ES audio path. */
    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
