package com.brideto.brideto.ViedeoPlayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.brideto.brideto.R;

import app.model.ChatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen player for the videos of a chat's media tab. It plays the given video, which is one
 * of the playlist entries, first and can skip through the rest of the playlist, whose entries hold
 * their video Uri in message.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private static final String EXTRA_VIDEO = "video_uri";
    private static final String EXTRA_PLAYLIST = "playlist";

    private PlayerView playerView;
    private ExoPlayer player;

    public static void start(Context context, Uri video, ArrayList<ChatInfo> playlist) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_VIDEO, video);
        // Sent as a Serializable ArrayList, so every ChatInfo in it has to serialize.
        intent.putExtra(EXTRA_PLAYLIST, playlist);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        playerView = findViewById(R.id.video_player_view);
    }

    @Override
    protected void onStart() {
        // Built here and released in onStop, so each return to the foreground starts a new player
        // from the given video.
        super.onStart();
        Uri video = getIntent().getParcelableExtra(EXTRA_VIDEO);
        @SuppressWarnings("unchecked")
        ArrayList<ChatInfo> playlist = (ArrayList<ChatInfo>) getIntent().getSerializableExtra(EXTRA_PLAYLIST);

        List<MediaItem> items = new ArrayList<>();
        int startIndex = -1;
        for (ChatInfo info : playlist) {
            // The first entry whose message equals the video's string form is the start; later
            // equal entries do not move it.
            if (startIndex < 0 && info.message.equals(video.toString())) startIndex = items.size();
            items.add(MediaItem.fromUri(info.message));
        }

        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Position 0 ms: playback restarts from the beginning.
        player.setMediaItems(items, startIndex, 0);
        player.setPlayWhenReady(true);
        player.prepare();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detached before release so the view holds no released player.
        playerView.setPlayer(null);
        player.release();
    }
}
