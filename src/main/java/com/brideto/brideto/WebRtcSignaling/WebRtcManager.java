package com.brideto.brideto.WebRtcSignaling;

import android.content.Context;
import android.util.Log;

import org.webrtc.ContextUtils;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;

/**
 * Keeps the application context for the call code and hands out the one PeerConnectionFactory
 * and EGL context that all calls share. init only stores the context; the native WebRTC library
 * is touched the first time a call asks for the factory, so the app still starts where that
 * library cannot be loaded.
 */
public class WebRtcManager {

    private static final String TAG = "WebRtcManager";

    private static Context appContext;
    private static EglBase eglBase;
    private static PeerConnectionFactory factory;

    private WebRtcManager() {
    }

    /** Called once from Application.onCreate; stores the application context only. */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ContextUtils.initialize(appContext);
    }

    public static synchronized Context getContext() {
        return appContext;
    }

    /** The EGL context shared by the video renderers and the codec factories; created on first use. */
    public static synchronized EglBase getEglBase() {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        return eglBase;
    }

    /**
     * Returns the shared factory, creating it on the first call. PeerConnectionFactory.initialize
     * has already run in the Application (initWebRtc). Returns null when the native library is
     * not available on this device or host.
     */
    public static synchronized PeerConnectionFactory getPeerConnectionFactory() {
        if (factory == null) {
            try {
                EglBase.Context eglContext = getEglBase().getEglBaseContext();
                factory = PeerConnectionFactory.builder()
                        .setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglContext, true, true))
                        .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglContext))
                        .createPeerConnectionFactory();
            } catch (UnsatisfiedLinkError | RuntimeException e) {
                Log.w(TAG, "WebRTC is not available", e);
                return null;
            }
        }
        return factory;
    }
}
