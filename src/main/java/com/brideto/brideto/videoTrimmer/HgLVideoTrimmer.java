package com.brideto.brideto.videoTrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.brideto.brideto.R;
import com.brideto.brideto.videoTrimmer.listeners.HgLVideoListener;
import com.brideto.brideto.videoTrimmer.listeners.TrimVideoListener;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.MovieBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.gallery.util.AppUtils;

/**
 * Video trimmer view: plays the chosen video, with a start and an end handle over the clip and an
 * information line showing the chosen range, which is never longer than the maximum duration.
 * Save cuts that part into a new mp4 file in the destination directory, on a worker thread, and
 * reports it to the TrimVideoListener. The clip's length is read from the mp4 itself.
 */
public class HgLVideoTrimmer extends FrameLayout {

    private final VideoView videoView;
    private final TextView informationView;
    private final SeekBar startHandle;
    private final SeekBar endHandle;
    private Uri videoUri;
    private String destinationPath;
    private int maxDuration;
    private int startPosition;
    private int endPosition;
    private TrimVideoListener trimVideoListener;
    private HgLVideoListener videoListener;

    public HgLVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The video view is added before the layout is inflated, so the handles and the
        // information line draw over it.
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        inflate(context, R.layout.hgl_video_trimmer, this);
        informationView = findViewById(R.id.trim_information);
        startHandle = findViewById(R.id.trim_start);
        endHandle = findViewById(R.id.trim_end);
        SeekBar.OnSeekBarChangeListener handleListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar handle, int position, boolean fromUser) {
                onHandleMoved(handle, position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar handle) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar handle) {
            }
        };
        startHandle.setOnSeekBarChangeListener(handleListener);
        endHandle.setOnSeekBarChangeListener(handleListener);
        findViewById(R.id.trim_save).setOnClickListener(v -> save());
        // setOnHgLVideoListener must come before setVideoURI, as the listener is called here
        // without a null check.
        videoView.setOnPreparedListener(mp -> videoListener.onVideoPrepared());
    }

    /**
     * The longest clip that may be cut, in milliseconds (the callers pass the video's length from
     * MediaPlayer.getDuration).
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
     * Loads the video, a file path or file Uri; the HgLVideoListener is told once it is ready. The
     * handles span the whole clip, or its first maximum duration.
     */
    public void setVideoURI(Uri videoUri) {
        this.videoUri = videoUri;
        videoView.setVideoURI(videoUri);
        videoView.start();
        // Only the Uri's path is read, so the length comes from a local file; a file that is no
        // mp4 gives 0 and both handles have a range of 0.
        int length = clipLength(new File(videoUri.getPath()));
        startHandle.setMax(length);
        endHandle.setMax(length);
        startPosition = 0;
        // setMaxDuration must come first. E.g. a 90000 ms clip with maxDuration 30000 starts as 0
        // - 30000.
        endPosition = Math.min(length, maxDuration);
        showRange();
    }

    public void setVideoInformationVisibility(boolean visible) {
        informationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A handle cannot pass the other one; moving one past the maximum duration pulls the other
     * along.
     */
    private void onHandleMoved(SeekBar handle, int position) {
        if (handle == startHandle) {
            // Example with maxDuration 30000 and range 0 - 30000: the end handle moved to 45000
            // gives an end of 45000 and pulls the start to 15000, so the range stays 30000 long.
            startPosition = Math.min(position, endPosition);
            endPosition = Math.min(endPosition, startPosition + maxDuration);
        } else {
            endPosition = Math.max(position, startPosition);
            startPosition = Math.max(startPosition, endPosition - maxDuration);
        }
        showRange();
    }

    private void showRange() {
        // setProgress calls onHandleMoved again when the value changes; the positions are already
        // consistent by then, so the second pass changes nothing.
        startHandle.setProgress(startPosition);
        endHandle.setProgress(endPosition);
        informationView.setText(AppUtils.formatDuration(startPosition) + " - " + AppUtils.formatDuration(endPosition));
    }

    private void save() {
        trimVideoListener.onTrimStarted();
        final File source = new File(videoUri.getPath());
        final File out = new File(destinationPath, "trimmed_" + System.currentTimeMillis() + ".mp4");
        // The positions are copied so that moving a handle during the trim does not change the
        // cut.
        final int start = startPosition;
        final int end = endPosition;
        // onTrimResult and onError are called on this thread, not on the UI thread.
        new Thread(() -> {
            try {
                trim(source, out, start, end);
                trimVideoListener.onTrimResult(Uri.fromFile(out));
            } catch (IOException | RuntimeException e) {
                // A null message reaches the listener as the text "null".
                trimVideoListener.onError(String.valueOf(e.getMessage()));
            }
        }).start();
    }

    /**
     * The length in milliseconds from the mp4's movie header; 0 if the file is no mp4.
     */
    private static int clipLength(File video) {
        try (IsoFile mp4 = new IsoFile(video.getAbsolutePath())) {
            MovieBox movie = mp4.getMovieBox();
            if (movie == null) {
                return 0;
            }
            // Multiplying before dividing keeps millisecond precision. E.g. a duration of 270000
            // at timescale 90000 gives 3000 ms.
            return (int) (movie.getMovieHeaderBox().getDuration() * 1000 / movie.getMovieHeaderBox().getTimescale());
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Cuts startMs..endMs of the mp4 into out. A video can only start at a sync sample, so the cut
     * starts at the one at or before startMs in the first track that has sync samples, and every
     * track is cut from that time to endMs.
     */
    private static void trim(File source, File out, int startMs, int endMs) throws IOException {
        Movie movie = MovieCreator.build(source.getAbsolutePath());
        try {
            // Only the first track with a sync table moves the start; a track whose getSyncSamples
            // is null or empty does not.
            double start = startMs / 1000.0;
            for (Track track : movie.getTracks()) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    start = syncTimeAtOrBefore(track, start);
                    break;
                }
            }
            Movie cut = new Movie();
            for (Track track : movie.getTracks()) {
                // The same time in seconds is turned into a sample index in each track's own
                // timescale, so the tracks stay aligned.
                cut.addTrack(new CroppedTrack(track, sampleAt(track, start), sampleAt(track, endMs / 1000.0)));
            }
            Container container = new DefaultMp4Builder().build(cut);
            try (FileOutputStream stream = new FileOutputStream(out)) {
                container.writeContainer(stream.getChannel());
            }
        } finally {
            // The tracks are closed only after the container has been written, and also when
            // building or writing fails.
            for (Track track : movie.getTracks()) {
                track.close();
            }
        }
    }

    /**
     * The index of the first sample of the track that starts at or after the time (in seconds), or
     * the number of samples if none does.
     */
    private static long sampleAt(Track track, double seconds) {
        // Example: 2.5 s at timescale 90000 is 225000; with every sample lasting 3000 this gives
        // index 75.
        long at = Math.round(seconds * track.getTrackMetaData().getTimescale());
        long[] durations = track.getSampleDurations();
        long time = 0;
        for (int i = 0; i < durations.length; i++) {
            // The check comes before the sample's duration is added, so the sample starting
            // exactly at the time is the one returned.
            if (time >= at) {
                return i;
            }
            time += durations[i];
        }
        return durations.length;
    }

    /**
     * The start time (in seconds) of the last sync sample that starts at or before the time. Sync
     * samples are numbered from 1, in order.
     */
    private static double syncTimeAtOrBefore(Track track, double seconds) {
        long timescale = track.getTrackMetaData().getTimescale();
        long at = Math.round(seconds * timescale);
        long[] syncSamples = track.getSyncSamples();
        long[] durations = track.getSampleDurations();
        long time = 0;
        long found = 0;
        // The loop stops once a sample starts after the time. Example: sync samples 1, 31 and 61,
        // each sample 3000 long at timescale 90000, time 100000: sample 31 starts at 90000, so 1.0
        // s is returned. If no sync sample starts in time, 0 is returned.
        for (int i = 0, next = 0; i < durations.length && time <= at; i++) {
            if (next < syncSamples.length && syncSamples[next] == i + 1) {
                found = time;
                next++;
            }
            time += durations[i];
        }
        return found / (double) timescale;
    }
}
