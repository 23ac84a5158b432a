package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

import app.model.ChatInfo;

import java.util.ArrayList;

/**
 * Thumbnails of the videos of one chat, each with a play mark; each item's message field is the
 * video path, and Glide draws a frame of it. Taps are handled by the list's owner.
 */
public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoViewHolder> {
    private final Context context;
    private final ArrayList<ChatInfo> items;

    public VideosAdapter(Context context, ArrayList<ChatInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_video_item, parent, false);
        // Sized the same way as image strip items, so a horizontal list gets squares as high as
        // the list.
        ImagesAdapter.fitToStrip(parent, view);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // Glide draws a frame of the local video as the thumbnail. No click listener is set; taps
        // belong to the owner.
        com.bumptech.glide.Glide.with(context)
                .load(items.get(position).message)
                .into(holder.thumbnailView);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnailView;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.media_item_video_thumb);
        }
    }
}
