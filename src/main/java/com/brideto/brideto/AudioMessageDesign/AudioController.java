package com.brideto.brideto.AudioMessageDesign;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * Owns the one player shared by every audio message of a chat, so only one message plays at a
 * time. The player is built on first use, on the calling (main) thread.
 */
public class AudioController {

    private final Context context;
    private ExoPlayer player;

    public AudioController(Context context) {
        // Keeps the application context, since the player built from it lives as long as this
        // controller.
        this.context = context.getApplicationContext();
    }

    public ExoPlayer getPlayer() {
        // There is no locking; call this only from the main thread, as the class comment requires.
        if (player == null) {
            player = new ExoPlayer.Builder(context).build();
        }
        return player;
    }
}
