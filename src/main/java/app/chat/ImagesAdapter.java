package app.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.DisplayImagePreview.ImageDisplayActivity;
import com.brideto.brideto.R;

import app.chat2.IdFormatter;
import app.model.ChatInfo;

import java.util.ArrayList;

/**
 * Thumbnails of the images of one chat; each item's message field is the image path or URL. In
 * the media tab grid the fragment handles taps. Built with the chat's username and remote id, as
 * on the contact profile strip, a tap opens the image in ImageDisplayActivity itself.
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {
    private final Context context;
    private final ArrayList<ChatInfo> items;
    private final String username;
    private final String remoteId;
    /**
     * True only when built with the four-argument constructor. It decides whether a tap opens the
     * viewer.
     */
    private final boolean opensImages;

    /**
     * Grid use: no click listener is set, so taps are left to the owner.
     */
    public ImagesAdapter(Context context, ArrayList<ChatInfo> items) {
        this.context = context;
        this.items = items;
        this.username = null;
        this.remoteId = null;
        this.opensImages = false;
    }

    public ImagesAdapter(Context context, ArrayList<ChatInfo> items, String username, String remoteId) {
        this.context = context;
        this.items = items;
        this.username = username;
        this.remoteId = remoteId;
        this.opensImages = true;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_image_item, parent, false);
        // Sized once at creation, because the size depends only on the parent, not on the item.
        fitToStrip(parent, view);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        final ChatInfo item = items.get(position);
        // Glide takes either a local path or a URL, whichever the message field holds.
        com.bumptech.glide.Glide.with(context)
                .load(item.message)
                .into(holder.imageView);
        // opensImages is fixed per adapter, so every bind of a recycled holder sets the listener
        // again for its current item.
        if (opensImages) {
            holder.itemView.setOnClickListener(v -> openImage(item.message));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Opens the image with the whole list, the same extras MediaTabActivity passes.
     */
    private void openImage(String path) {
        Intent intent = new Intent(context, ImageDisplayActivity.class);
        Bundle args = new Bundle();
        // The whole list goes along, not just the tapped image, so the viewer can move through it.
        args.putSerializable("imageArraylist", items);
        intent.putExtra("BUNDLE", args);
        intent.putExtra("img_uri", path);
        intent.putExtra("username", username);
        // The viewer gets the number part of the remote id. A null remoteId stays null.
        intent.putExtra("remoteid", IdFormatter.format(remoteId));
        // The context need not be an Activity. Starting an activity from a non-Activity context
        // requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * In a horizontal list the item is a square as high as the list.
     */
    static void fitToStrip(ViewGroup parent, View itemView) {
        // The parent is expected to be the RecyclerView itself, as passed to onCreateViewHolder.
        RecyclerView.LayoutManager manager = ((RecyclerView) parent).getLayoutManager();
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            // The list's layout height must be a fixed pixel value. MATCH_PARENT (-1) or
            // WRAP_CONTENT (-2) would be copied as is into both item dimensions.
            int size = parent.getLayoutParams().height;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = size;
            params.height = size;
            itemView.setLayoutParams(params);
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.media_item_image);
        }
    }
}
