package com.brideto.brideto.videoTrimmer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.brideto.brideto.videoTrimmer.listeners.HgLVideoListener;
import com.brideto.brideto.videoTrimmer.listeners.TrimVideoListener;

import java.util.Locale;

/**
 * Video trimmer view: plays the chosen video and its information line shows the video's length.
 * Skeleton: it keeps the maximum duration, destination and TrimVideoListener for the trim step,
 * which comes later, so the TrimVideoListener is not called yet.
 */
public class HgLVideoTrimmer extends FrameLayout {

    private final VideoView videoView;
    private final TextView informationView;
    private String destinationPath;
    private int maxDuration;
    private TrimVideoListener trimVideoListener;
    private HgLVideoListener videoListener;

    public HgLVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        informationView = new TextView(context);
        informationView.setTextColor(Color.WHITE);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        informationView.setPadding(padding, padding, padding, padding);
        informationView.setVisibility(View.GONE);
        addView(informationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        videoView.setOnPreparedListener(mp -> {
            int seconds = mp.getDuration() / 1000;
            informationView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            videoListener.onVideoPrepared();
        });
    }

    /**
     * The longest clip that may be cut, in seconds.
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnTrimVideoListener(TrimVideoListener listener) {
        this.trimVideoListener = listener;
    }

    public void setOnHgLVideoListener(HgLVideoListener listener) {
        this.videoListener = listener;
    }

    /**
     * The directory the trimmed file goes to; it ends with a separator.
     */
    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    /**
     * Loads the video; the HgLVideoListener is told once it is ready.
     */
    public void setVideoURI(Uri videoUri) {
        videoView.setVideoURI(videoUri);
        videoView.start();
    }

    public void setVideoInformationVisibility(boolean visible) {
        informationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
