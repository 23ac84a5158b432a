package com.brideto.brideto.ViedeoPlayer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * A player listener for video size changes only. It unpacks each VideoSize into
 * onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelAspectRatio), which does
 * nothing unless overridden; every other callback keeps Player.Listener's empty default.
 */
public abstract class VideoSizeListener implements Player.Listener {

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // pixelWidthHeightRatio becomes pixelAspectRatio, a pixel's width over its height: 1.0 for
        // square pixels. Width and height are in pixels.
        onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees,
                videoSize.pixelWidthHeightRatio);
    }

    /**
     * unappliedRotationDegrees is the clockwise rotation the view still has to apply, 0 when the
     * frames arrive upright.
     */
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelAspectRatio) {
    }
}
