package com.brideto.brideto.AudioMessageDesign;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

/**
 * Starts an audio message on the shared player: the control view that was showing the player lets
 * go of it, the new one takes it, and the callback hears which view is playing.
 */
public class PlaybackHelper {

    private final AudioController audioController;
    private final PlaybackEvents.PlaybackCallback callback;
    private QBPlaybackControlView currentView;

    public PlaybackHelper(AudioController audioController, PlaybackEvents.PlaybackCallback callback) {
        this.audioController = audioController;
        this.callback = callback;
    }

    public void startPlayback(QBPlaybackControlView view, Uri uri) {
        ExoPlayer player = audioController.getPlayer();
        // The previous view lets go of the shared player, so it stops showing the new message's
        // progress. Starting the same view again keeps its player.
        if (currentView != null && currentView != view) {
            currentView.setPlayer(null);
        }
        currentView = view;
        // Replacing the media item stops whatever message was playing, so only one plays at a
        // time.
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
        player.play();
        // The view gets the player only after the new item is set, so it never shows the old
        // message's position.
        view.setPlayer(player);
        callback.onPlaybackStarted(view);
    }
}
