package com.brideto.brideto.videoTrimmer.listeners;

/**
 * Told when the trimmer's video has loaded and can be played and trimmed.
 */
public interface HgLVideoListener {
    /**
     * Called from the VideoView's prepared callback.
     */
    void onVideoPrepared();
}
