package app.listener;

/**
 * Taps on the user's own status row in the status list.
 */
public interface OnStatusClickListener {
    /**
     * The status picture was tapped.
     */
    void onImageClick(int position);

    /**
     * The add badge on the status picture was tapped.
     */
    void onImageAdd(int position);
}
