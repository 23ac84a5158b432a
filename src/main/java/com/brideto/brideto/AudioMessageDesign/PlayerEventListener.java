package com.brideto.brideto.AudioMessageDesign;

import com.google.android.exoplayer2.Player;

/**
 * Base for player listeners that only need a few events: every Player.Listener callback already
 * has an empty default, so a subclass overrides just the ones it uses, e.g.
 * onPlayerStateChanged(boolean playWhenReady, int playbackState).
 */
public abstract class PlayerEventListener implements Player.Listener {
}
