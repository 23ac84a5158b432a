package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

import app.model.ChatInfo;

import java.util.ArrayList;

/**
 * Grid of the gallery picker. Each item's message field is the file path; isStarred marks a video,
 * whose formatted length is in sender, and isRead marks a selected item.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
    private final Context context;
    private final ArrayList<ChatInfo> items;

    /**
     * selectedItems is the host's shared selection list; the selected state shown comes from each
     * item's isRead flag, which the fragment keeps, so the list is not read here.
     */
    public MediaAdapter(Context context, ArrayList<ChatInfo> items, ArrayList<ChatInfo> selectedItems) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_picker_item, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        ChatInfo item = items.get(position);
        // Glide loads the thumbnail from the file path.
        com.bumptech.glide.Glide.with(context)
                .load(item.message)
                .into(holder.thumbnailView);
        // Visibility is set both ways on every bind, because a recycled holder keeps the previous
        // item's state.
        holder.playView.setVisibility(item.isStarred ? View.VISIBLE : View.GONE);
        if (item.isStarred) {
            // For videos, sender holds the already formatted length, not a person.
            holder.durationView.setText(item.sender);
            holder.durationView.setVisibility(View.VISIBLE);
        } else {
            holder.durationView.setVisibility(View.GONE);
        }
        // Selection comes only from isRead. To change it, update the item's flag and rebind that
        // position.
        holder.selectedView.setVisibility(item.isRead ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // Unlike the other media adapters, items must not be null here.
        return items.size();
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnailView;
        final ImageView playView;
        final TextView durationView;
        final View selectedView;

        MediaViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.media_picker_thumb);
            playView = itemView.findViewById(R.id.media_picker_play);
            durationView = itemView.findViewById(R.id.media_picker_duration);
            selectedView = itemView.findViewById(R.id.media_picker_selected);
        }
    }
}
