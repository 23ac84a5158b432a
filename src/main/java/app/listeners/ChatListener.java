package app.listeners;

/**
 * Taps on the media and attachment parts of a chat row; each method gets the adapter position of
 * the row.
 */
public interface ChatListener {
    /**
     * Each Share method is the share action for the same media kind on that row.
     */
    void onImageClick(int position);

    void onShareImageClick(int position);

    void onVideoClick(int position);

    void onShareVideoClick(int position);

    void onFileClick(int position);

    void onShareFileClick(int position);

    void onContactClick(int position);

    void onLocationClick(int position);

    void onShareAudioFileClick(int position);
}
