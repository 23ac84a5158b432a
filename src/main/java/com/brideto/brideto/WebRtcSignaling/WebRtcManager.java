package com.brideto.brideto.WebRtcSignaling;

import android.content.Context;

import org.webrtc.ContextUtils;

/**
 * Hands the application context to the WebRTC library (ContextUtils), where the call code reads
 * it.
 */
public class WebRtcManager {

    private WebRtcManager() {
    }

    /** Called once from Application.onCreate. */
    public static void init(Context context) {
        // Passes the application context so the library never keeps an Activity or Service alive.
        ContextUtils.initialize(context.getApplicationContext());
    }
}
