/*
 * Full-screen player for one video post, opened by the feed adapter with the same intent extras as
 * the image viewer. onCreate hides the title bar, lays out the screen, binds the player view and
 * spinner through ButterKnife, wires the profile and back taps, and then calls startPlayback.
 * startPlayback builds the ExoPlayer once, attaches it to the player view, and streams media_url
 * as a progressive source that plays as soon as it is ready. The activity listens to its own
 * player to show the spinner while buffering. It pauses in onPause, resumes in onRestart and
 * releases the player in onDestroy.
 */
package com.brideto.brideto.StaggerdGlobalFeed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.brideto.brideto.R;
import com.brideto.brideto.UserProfile.UserProfile;

public class VideoDisplayGolbal extends AppCompatActivity implements Player.Listener {


    /**
     * Read from the intent in onCreate; the user fields are later copied into the profile intent
     * by the click listeners.
     */
    String userName, userNumber, profilePicUrl, mediaUrl;
    ImageView backButton;
    TextView userNameView;
    ImageView profilePic;

    /**
     * Assigned by ButterKnife.bind rather than findViewById, so it stays null until bind runs.
     */
    PlayerView videoFullScreenPlayer;

    ProgressBar spinnerVideoDetails;

    /**
     * Null before initializePlayer and after releasePlayer; pause and resume check for null, so
     * they do nothing once the player is released.
     */
    SimpleExoPlayer player;
    Handler handler;
    Runnable hideRunnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order has to be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_display_golbal);
        // Must follow setContentView, since the binding looks up views in the inflated layout;
        // startPlayback below depends on these fields.
        ButterKnife.bind(this);


        profilePicUrl = getIntent().getStringExtra("user_profile_pic");
        userName = getIntent().getStringExtra("user_name");
        userNumber = getIntent().getStringExtra("user_number");
        getIntent().getStringExtra("posted_date");
        mediaUrl = getIntent().getStringExtra("media_url");


        backButton = findViewById(R.id.backNavigation);
        userNameView = findViewById(R.id.userName);
        profilePic = findViewById(R.id.profilePic);
        ImageView displayImage = findViewById(R.id.displayImage);
        userNameView.setText(userName);

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VideoDisplayGolbal.this, UserProfile.class);
                i.putExtra("user_profile_pic", profilePicUrl);
                i.putExtra("user_name", userName);
                i.putExtra("user_number", userNumber);
                startActivity(i);
                VideoDisplayGolbal.this.finish();
            }
        });
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VideoDisplayGolbal.this, UserProfile.class);
                i.putExtra("user_profile_pic", profilePicUrl);
                i.putExtra("user_name", userName);
                i.putExtra("user_number", userNumber);
                startActivity(i);
                VideoDisplayGolbal.this.finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDisplayGolbal.this.finish();
            }
        });

        // Requires a non-null user_profile_pic extra; keys containing the marker get the bundled
        // icon, and others are fetched from the CDN as key plus .jpeg, with the icon as
        // placeholder.
        if (profilePicUrl.contains("Brideto_no_photo")) {
            profilePic.setImageResource(R.drawable.ic_profile_icon);
        } else {
            String url = "https://cdn.example/webpath2/" + profilePicUrl + ".jpeg";
            Log.e("Profile",url);
            RequestCreator creator =
                    Picasso.get().load(url);
            creator.placeholder(R.drawable.ic_profile_icon);
            creator.into(profilePic);
        }

        // Runs last, so the player view is bound and the profile header is set before buffering
        // starts.
        startPlayback();
    }


    /**
     * Builds a data source with the app name as user agent and the shared bandwidth meter, then
     * wraps the URI in a progressive source for a single file rather than an adaptive stream. It
     * then prepares the player and asks it to play once ready.
     */
    private void prepareMedia(Uri mediaUri) {
        DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this,
                getString(R.string.app_name)), bandwidthMeter);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mediaUri));

        player.prepare(mediaSource);
        player.setPlayWhenReady(true);

        // The listener is added after prepare, and state changes from then on drive the spinner;
        // prepareMedia is called only once, from startPlayback.
        player.addListener(this);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Only READY and BUFFERING change the spinner; ENDED and IDLE leave it in its last state.
        switch (playbackState){
            case Player.STATE_READY:
                spinnerVideoDetails.setVisibility(View.GONE);
                // Done Buffering
                break;
            case Player.STATE_BUFFERING:
                spinnerVideoDetails.setVisibility(View.VISIBLE);
                // Buffering..
                break;
            case Player.STATE_ENDED:
                // Finished Playing

                break;
            case Player.STATE_IDLE:

                break;

        }

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean value) {

    }

    @Override
    public void onPlayerError(PlaybackException error) {

    }


    public void onSeekProcessed() {

    }


    @Override
    public void onTracksChanged(Tracks tracks) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }


    @Override
    public void onPositionDiscontinuity(int value) {

    }


    @Override
    public void onLoadingChanged(boolean value) {

    }

    @Override
    public void onRepeatModeChanged(int value) {

    }


    private void initializePlayer() {
        // Builds the player only when none exists, so a second call keeps the current instance.
        if (player == null) {
            // Create a default TrackSelector
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            // Adaptive selection lets the track selector switch video quality by estimated
            // bandwidth when a source offers several tracks.
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(this, videoTrackSelectionFactory);

            // Playback starts after 1.5 s is buffered, or after 5 s following a rebuffer; the
            // buffer is held at 5 s.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16)).setBufferDurationsMs(
                    5000, // Min. buffer ms
                    5000, // Max. buffer ms
                    1500,  // Playback buffer ms
                    5000)  // Rebuffer ms
                    .setTargetBufferBytes(-1) // Target buffer (unset)
                    .setPrioritizeTimeOverSizeThresholds(true)    // Prioritize time over size
                    .build();


            // Create the player
            player = new SimpleExoPlayer.Builder(VideoDisplayGolbal.this, new DefaultRenderersFactory(VideoDisplayGolbal.this)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

            // Attaching to the bound PlayerView gives the player its surface and controls;
            // videoFullScreenPlayer must already be set by ButterKnife.
            videoFullScreenPlayer.setPlayer(player);

        }

    }


    /**
     * Clears playWhenReady rather than stopping, so the buffered media and position are kept for
     * resumePlayer.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    /**
     * With a null media_url the player is created and attached but stays idle with no media.
     */
    private void startPlayback() {
        initializePlayer();
        if (mediaUrl == null)
            return;
        Uri uri = Uri.parse(mediaUrl);
        prepareMedia(uri);
    }

    /**
     * Nulling the field after release lets later pause, resume or init calls see that there is no
     * live player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoders and network loading the player holds; this is the only place the
        // player is released.
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
        // Removes a pending hide callback only when one has been set.
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes playback when the activity comes back after having been stopped, undoing the
        // pausePlayer call from onPause.
        resumePlayer();
    }
}
