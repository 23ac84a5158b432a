package com.brideto.brideto.Webrtc.Activity;

import app.call.model.CallType;

/**
 * Process-wide holder of the current call's state: its type and the stanza id of the last call
 * signalling message sent. Both fields are written and read from several threads without locking.
 */
public class CallStateHolder {

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final CallStateHolder INSTANCE = new CallStateHolder();

    /** Type of the current or last call; null until a call has set it. */
    public volatile CallType callType;

    /** Stanza id of the last call signalling message sent by XmppConnectionManager. */
    public volatile String callId;

    /**
     * Private, so this is the only instance.
     */
    private CallStateHolder() {
    }

    public static CallStateHolder getInstance() {
        return INSTANCE;
    }
}
