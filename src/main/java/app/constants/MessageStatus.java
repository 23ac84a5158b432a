package app.constants;

/**
 * Values stored in conversation.delivery_status and in the statuses columns status_state and
 * delivery_s. Each value is distinct, so a stored string maps back to one state.
 */
public class MessageStatus {

    /** Handed to the XMPP connection. */
    public static final String sentStatus = "sent";

    /** Not sent yet; MessageQueueService resends these rows. */
    public static final String unsentStatus = "unsent";

    /** The peer's delivery receipt arrived. */
    public static final String receivedStatus = "received";

    /** Read by the peer (own messages) or viewed here (statuses). */
    public static final String readStatus = "read";

    /** An incoming message or status not opened yet. */
    public static final String unreadStatus = "unread";

    /** Read while offline; the read receipt is sent once the connection is back. */
    public static final String offReadStatus = "offread";

    /** Sending failed for good. */
    public static final String errorStatus = "error";
}
