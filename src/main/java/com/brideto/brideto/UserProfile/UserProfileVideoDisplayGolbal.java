/*
 * Plays one video post full screen with its author's name and photo, and lets the author delete
 * it. onCreate reads the post from intent extras, binds views, decides whether the delete button
 * shows, loads the profile photo and then starts ExoPlayer through initPlayer and playMedia. The
 * activity also listens to the player to toggle a loading spinner. Lifecycle callbacks pause,
 * resume and release the single player kept in the player field. Deleting sends the post id to a
 * server script with Volley, and on success reopens the author's profile and closes this screen.
 */
package com.brideto.brideto.UserProfile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import app.chat2.IdFormatter;
import app.prefs.AppPreferences;

import java.util.Hashtable;
import java.util.Map;

public class UserProfileVideoDisplayGolbal extends AppCompatActivity implements Player.Listener{
    String userProfilePic,userName,userNumber,mediaUrl,postId;
    ImageView backButton, deleteButton;
    TextView userNameView;
    ImageView profilePic;
    String loggedInPhone;
    AppPreferences userSession;
    SimpleExoPlayer player;
    Handler handler;
    Runnable pendingRunnable;
    RequestQueue requestQueue;

    PlayerView videoFullScreenPlayer;
    ProgressBar spinnerVideoDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_profile_video_display);
        userSession = AppPreferences.getInstance();

        // Fills videoFullScreenPlayer and spinnerVideoDetails through the binding class; this must
        // run before startPlayback, which attaches the player to videoFullScreenPlayer.
        ButterKnife.bind(this);
        userProfilePic = getIntent().getStringExtra("user_profile_pic");
        userName = getIntent().getStringExtra("user_name");
        userNumber = getIntent().getStringExtra("user_number");
        String postedDate = getIntent().getStringExtra("posted_date");
        mediaUrl = getIntent().getStringExtra("media_url");
        // Arrives as a string because UserPostsAdapter converts the numeric id before sending it.
        postId = getIntent().getStringExtra("post_id");
        backButton = findViewById(R.id.backNavigation);
        userNameView = findViewById(R.id.userName);
        profilePic = findViewById(R.id.profilePic);
        ImageView displayImage = findViewById(R.id.displayImage);
        userNameView.setText(userName);

        ///##############Delete the Post ###############################
        // findViewsById////
        deleteButton = findViewById(R.id.delete);
        // The button shows only when the logged-in sender id, normalised by IdFormatter, equals
        // the post's user number ignoring case; a missing user number makes equalsIgnoreCase
        // return false and hides it.
        loggedInPhone = IdFormatter.format(userSession.getSenderName());
        if(loggedInPhone.equalsIgnoreCase(userNumber)){
            deleteButton.setVisibility(View.VISIBLE);
        }
        else{
            deleteButton.setVisibility(View.GONE);
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the confirm dialog, so an offline tap only shows
                // a toast.
                if (isNetworkAvailable()) {
                    AlertDialog.Builder dialogbox = new AlertDialog.Builder(UserProfileVideoDisplayGolbal.this);
                    dialogbox.setTitle("Are You sure you want to delete?");
                    dialogbox.setIcon(R.drawable.ic_baseline_delete_24);
                    dialogbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletePost(postId);
                        }
                    });
                    dialogbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the whole screen, not only the dialog.
                            finish();
                        }
                    });
                    dialogbox.show();

                } else {
                    Toast.makeText(getApplicationContext(), "Your are not Connected to Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A profile picture name containing the no-photo marker gets the bundled icon. Any other
        // name becomes a JPEG URL under the profile photo path and is loaded with Picasso, which
        // shows the icon until the photo arrives.
        if(userProfilePic.contains("Brideto_no_photo")){
            profilePic.setImageResource(R.drawable.ic_profile_icon);
        }
        else {
            String profileUrl = "https://cdn.example/webpath2/" + userProfilePic + ".jpeg";
            Log.e("Profile", profileUrl);
            RequestCreator profilePhotoRequest = Picasso.get().load(profileUrl);
            profilePhotoRequest.placeholder(R.drawable.ic_profile_icon);
            profilePhotoRequest.into(profilePic);
        }
        startPlayback();

    }
    private void startPlayback() {
        // The player is built and attached even when no media URL was passed; playback starts only
        // when there is a URL.
        initPlayer();
        if (mediaUrl == null)return;
        Uri uri = Uri.parse(mediaUrl);
        playMedia(uri);
    }
    private void initPlayer() {
        // Guarded so that a second call keeps the existing player; after releasePlayer sets the
        // field to null, a new one would be built.
        if (player == null) {
            // Buffers are kept short: at least and at most 5000 ms of media are held, playback
            // starts after 1500 ms, and after a rebuffer it restarts at 5000 ms. The byte target
            // is left unset and time takes priority, so the time limits decide.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16)).setBufferDurationsMs(
                    5000,
                    5000,
                    1500,
                    5000).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true)
                    .build();
            DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            videoFullScreenPlayer.setPlayer(player);
        }

    }
    private void playMedia(Uri uri) {
        DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
        // The data source reports the app name as its user agent and shares the singleton
        // bandwidth meter.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        // The activity registers itself so onPlayerStateChanged can drive the spinner; playMedia
        // runs once per onCreate, so it is registered once.
        player.addListener(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees the player and nulls the field, so later pause or resume calls do
        // nothing.
        releasePlayer();

    }
    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
        // cancel pendingCall
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Playback resumes here, in onRestart, which runs only after the activity was stopped; a
        // pause that never reached onStop is not undone by this call.
        resumePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    //######################## check for and Internet connection #########################
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // A null active network counts as offline; a network that is still connecting counts as
        // available.
        return (activeNetworkInfo != null) && (activeNetworkInfo.isConnectedOrConnecting());
    }

    //######################### Delete this Post #################################################

    private void deletePost(final String feedId) {

        // Sends a form POST whose only field is feed_id; the two listener classes below handle the
        // reply and any failure.
        Request<String> stringRequest =
                new StringRequest(Request.Method.POST,
                        "https://cdn.example/webpath1/delete_post.php",
                        new DeleteResponseListener(),
                        new DeleteErrorListener()) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new Hashtable<String, String>();
                        params.put("feed_id", feedId);
                        return params;
                    }
                };
        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1.0f));
        // Created on the first delete and reused for any later one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        requestQueue.add(stringRequest);
    }

    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onLoadingChanged(boolean b) {

    }

    @Override
    public void onPositionDiscontinuity(int i) {

    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only the buffering and ready states change the spinner; the idle and ended states leave
        // it as it was.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                spinnerVideoDetails.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                spinnerVideoDetails.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {

    }

    @Override
    public void onTracksChanged(Tracks tracks) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }
    public class DeleteResponseListener implements Response.Listener<String> {
        public String tag = null;

        @Override
        public void onResponse(String response) {
            // Any response body counts as success; it is logged but not inspected before the
            // confirmation toast.
            Log.e("Robin", response);
            Toast.makeText(getApplicationContext(), "This Data Deleted", Toast.LENGTH_LONG).show();
            // Restarts the author's profile screen with the extras it reads, then finishes so that
            // Back does not return to the deleted post.
            Intent intent = new Intent(UserProfileVideoDisplayGolbal.this, UserProfile.class);
            intent.putExtra("user_profile_pic", userProfilePic);
            intent.putExtra("user_name", userName);
            intent.putExtra("user_number", userNumber);
            startActivity(intent);
            finish();
        }
    }

    public class DeleteErrorListener implements Response.ErrorListener {
        public String tag = null;

        @Override
        public void onErrorResponse(VolleyError error) {
            // Failures are only logged; the user sees no message and the screen stays open.
            Log.e("TAG", "In error=");
            if (error instanceof NetworkError) {
            } else if (error instanceof ServerError) {
            } else if (error instanceof AuthFailureError) {
            } else if (error instanceof ParseError) {
            } else if (error instanceof TimeoutError) {
            }
            Log.d("TAG", "Failed with error msg:\t" + error.getMessage());
        }

    }
}
