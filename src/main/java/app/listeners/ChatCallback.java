package app.listeners;

/**
 * A tap on the quoted message of a reply row; the position is the adapter position of the row.
 */
public interface ChatCallback {
    /**
     * The position is read at tap time and indexes the adapter's current list.
     */
    void onReplyClick(int position);
}
