/*
 * Plays one chat video with ExoPlayer inside a fragment. newInstance stores the message text under
 * "name", and onViewCreated parses it into mediaUri and finds the player view and its TextureView.
 * preparePlayer builds a new player with two listeners and attaches it to the view; releasePlayer
 * frees it and clears the fields. The lifecycle callbacks pair these calls: onStart (API above 23)
 * or onResume creates, while onPause, onStop and onDestroy release. One listener rewinds at the
 * end of playback, and the other rotates the texture when the video reports a rotation that has
 * not been applied.
 */
package com.brideto.brideto.DisplayImagePreview;

import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.brideto.brideto.AudioMessageDesign.PlayerEventListener;
import com.brideto.brideto.R;
import com.brideto.brideto.ViedeoPlayer.VideoSizeListener;

import app.model.ChatInfo;

public class VideoPreviewFragment extends Fragment {

    public SimpleExoPlayer player;
    public PlayerView playerView;
    Uri mediaUri;
    public TextureView textureView;
   com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    /**
     * Read only inside preparePlayer, so setPlayWhenReady affects the next player built, not one
     * that is already running.
     */
    public boolean playWhenReady = false;


    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_player_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playerView = view.findViewById(R.id.player_view);
        // The cast needs the layout to give the PlayerView a texture surface; any other surface
        // type throws ClassCastException here.
        textureView = (TextureView) playerView.getVideoSurfaceView();
        // Needs the arguments bundle set by newInstance; the chat message stored under "name" is
        // taken as the media URI.
        mediaUri = Uri.parse(getArguments().getString("name"));
    }


    /**
     * Reacts only to the ended state, so the video rests on its first frame instead of its last.
     */
    private class PlayerStateListener extends PlayerEventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == SimpleExoPlayer.STATE_ENDED) {
                resetPlayback();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 23 and below this skips creation and leaves it to onResume; the null check stops
        // onResume from building a second player after this one.
        if (player == null && Util.SDK_INT > 23) {
            preparePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases on every pause and stores no position, so the player rebuilt in onResume starts
        // from the beginning.
        releasePlayer();

    }

    // Rewinds to the start and pauses once playback has ended.
    private void resetPlayback() {
        if (player != null) {
            player.seekTo(0);
            player.setPlayWhenReady(false);
        }
    }

    private class VideoRotationListener extends VideoSizeListener {

        private int rotationDegrees;

        private boolean isRotated() {
            // Only quarter turns swap width and height; 0 and 180 leave the layout as it is.
            return rotationDegrees == 90 || rotationDegrees == 270;
        }

        // Rotates the texture around its centre and swaps the aspect ratio to match.
        private void applyRotation() {

            int width = textureView.getWidth();
            int height = textureView.getHeight();
            Matrix matrix = new Matrix();
            matrix.reset();
            // Worked example: a 1080x607 view is rotated 90 degrees about (540, 303), so the
            // content spans 607 wide by 1080 tall. scale = 607/1080 ≈ 0.562, and scaling x by
            // 1/0.562 ≈ 1.779 and y by 0.562 gives back 1080 by 607, which fills the view.
            matrix.postRotate(rotationDegrees, width / 2, height / 2);
            float scale = (float) height / (float) width;

            matrix.postScale(1/scale, scale, width / 2, height / 2);
            textureView.setTransform(matrix);
        }

        private void updateVideoLayout() {
            if (isRotated()) {
                // FILL mode stretches the frame to the whole view, so the matrix maps the rotated
                // picture onto the view's full size.
                setFillResizeMode();
                applyRotation();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelAspectRatio) {
            this.rotationDegrees = unappliedRotationDegrees;
            updateVideoLayout();
        }

        private void setFillResizeMode() {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        }
    }

    private void preparePlayer() {
        // startPlayback can arrive while a player is live, so the old one is freed before its
        // reference is overwritten.
        if (player != null) {
            releasePlayer();
        }

        DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(getContext());
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector =  new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(getContext(), videoTrackSelectionFactory);

        player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).build();
        player.addListener(new PlayerStateListener());
        player.addListener(new VideoRotationListener());

        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(),
                getString(R.string.app_name)), bandwidthMeter);
        // With no URI the player is still built and attached but never prepared, so nothing plays.
        if (mediaUri != null){
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, extractorsFactory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(mediaUri));
            // Set before prepare, so playback starts by itself only when playWhenReady was true.
            player.setPlayWhenReady(playWhenReady);
            player.prepare(videoSource);

        }
        // playerView stays null until onViewCreated; a player built before then is not shown
        // anywhere.
        if(playerView != null) {
            playerView.setPlayer(player);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers API 23 and below, where onStart skips creation, and rebuilds after onPause. The
        // mediaUri check keeps this from running before onViewCreated.
        if (player == null && mediaUri != null){
            preparePlayer();

        }
    }
    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Needs playerView, which is set in onViewCreated, and unhooks the view from the released
        // player.
        playerView.setPlayer(null);
    }
    public void releasePlayer() {
        if (player != null) {
            player.release();
            // Clearing the field lets the null checks in onStart, onResume, preparePlayer and
            // resetPlayback see that no player exists; a second release does nothing.
            player = null;
            trackSelector = null;

        }
    }

    public void stopPlayback(){
        releasePlayer();
    }

    public void startPlayback(){
        // Always builds a new player, so playback starts again from the beginning.
        preparePlayer();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();



    }



    @Override
    public void onDetach() {
        super.onDetach();
    }


    public static  VideoPreviewFragment newInstance( ChatInfo chatInfo) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();

        Bundle args = new Bundle();
        args.putString("name", chatInfo.message);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

}
