package com.brideto.brideto.AudioMessageDesign;

/**
 * Holds the callbacks of audio message playback.
 */
public final class PlaybackEvents {

    /**
     * Never instantiated; the class only groups the callback interface.
     */
    private PlaybackEvents() {
    }

    public interface PlaybackCallback {
        /**
         * The shared player started playing the source of currentPlaybackView, which now shows it.
         */
        void onPlaybackStarted(QBPlaybackControlView currentPlaybackView);
    }
}
