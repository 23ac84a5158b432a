package com.brideto.brideto.WebRtcSignaling;

/**
 * Call state change, posted sticky on the EventBus by the call service so that a screen that
 * registers later still sees the state of the current call.
 */
public class CallEvent {

    /** The states a call goes through, as the call screens react to them. */
    public enum State {
        CALL_INCOMING,
        CALL_OUTGOING,
        CALL_RINGING,
        CALL_CONNECTED,
        CALL_BUSY,
        CALL_DISCONNECTED,
        NETWORK_FAILURE,
        RECIPIENT_UNAVAILABLE
    }

    /**
     * postSticky keeps only the newest event per class, so a late subscriber sees just the latest
     * state.
     */
    private final State state;

    public CallEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        return "CallEvent{state=" + state + "}";
    }
}
