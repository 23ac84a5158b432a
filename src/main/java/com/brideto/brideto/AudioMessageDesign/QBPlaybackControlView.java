package com.brideto.brideto.AudioMessageDesign;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;

/**
 * Playback controls of one audio message in the chat list. The row gives it its Uri with
 * setSource; while it has no player its play button starts that Uri on the shared player through
 * the PlaybackHelper, and once it shows the player the buttons control it as usual. The controls
 * never hide themselves.
 */
public class QBPlaybackControlView extends PlayerControlView {

    private PlaybackHelper playbackHelper;
    private Uri source;

    public QBPlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowTimeoutMs(0);
        // Replaces the stock play handler, so a row without a player can start its own source
        // through the helper.
        findViewById(com.google.android.exoplayer2.ui.R.id.exo_play).setOnClickListener(v -> play());
    }

    /**
     * Drops the player and the source, so a recycled row shows nothing of the message it showed
     * before.
     */
    public void reset() {
        setPlayer(null);
        playbackHelper = null;
        source = null;
    }

    public void setSource(PlaybackHelper playbackHelper, Uri source) {
        this.playbackHelper = playbackHelper;
        this.source = source;
    }

    private void play() {
        Player player = getPlayer();
        if (player == null) {
            // Before setSource, or after reset, a tap does nothing.
            if (playbackHelper != null && source != null) {
                playbackHelper.startPlayback(this, source);
            }
            return;
        }
        // An idle player, after a stop or an error, must be prepared again. An ended one is
        // rewound, otherwise play would not restart the message.
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            player.prepare();
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekToDefaultPosition();
        }
        player.play();
    }
}
