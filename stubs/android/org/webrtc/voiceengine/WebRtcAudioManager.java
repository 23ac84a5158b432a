// Stand-in for WebRTC's legacy org.webrtc.voiceengine audio classes (not in the served
// org.jitsi:webrtc build): only the members this app calls. No legacy voice engine runs here to
// read the setting, so it is not kept.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {

    private WebRtcAudioManager() {
    }

    /** True keeps this device off the OpenSL ES audio path. */
    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
    }
}
