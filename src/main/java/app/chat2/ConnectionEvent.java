package app.chat2;

/**
 * Sticky EventBus event carrying the latest XMPP connection state: "connected",
 * "authenticated", "disconnected", "concloseerror", "reconnecting" or "reconcloseerror".
 */
public class ConnectionEvent {

    /**
     * Final, so the sticky copy handed to late subscribers cannot change.
     */
    public final String status;

    public ConnectionEvent(String status) {
        this.status = status;
    }
}
