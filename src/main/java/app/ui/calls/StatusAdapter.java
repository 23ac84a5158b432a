package app.ui.calls;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brideto.brideto.R;

import app.listener.OnStatusClickListener;
import app.model.RosterContact;
import app.model.StatusGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * The status list: the user's own row first (title "self_statuses"), then the "recent_tag" and
 * "viewed_tag" section headers, each followed by one row per contact with statuses. Taps on the
 * own row's picture and add badge go to the OnStatusClickListener; a tap on a contact row opens
 * that contact's stories.
 */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {

    /**
     * SELF and CONTACT rows share status_list_item; only HEADER rows inflate another layout.
     */
    private static final int TYPE_SELF = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_CONTACT = 2;

    private ArrayList<StatusGroup> statuses;
    private final Context context;
    private OnStatusClickListener listener;

    public StatusAdapter(ArrayList<StatusGroup> statuses, Context context) {
        this.statuses = statuses;
        this.context = context;
    }

    public void setOnStatusClickListener(OnStatusClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given list from now on; the list is kept, not copied.
     */
    public void updateStatuses(ArrayList<StatusGroup> statuses) {
        // Because the list is kept, changing it elsewhere without notifying leaves the rows stale.
        this.statuses = statuses;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the exact, case-sensitive title. A contact group titled with
        // one of these tags would show as that kind of row.
        String title = statuses.get(position).getTitle();
        if ("self_statuses".equals(title)) return TYPE_SELF;
        if ("recent_tag".equals(title) || "viewed_tag".equals(title)) return TYPE_HEADER;
        return TYPE_CONTACT;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.status_header_item : R.layout.status_list_item;
        return new StatusViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        StatusGroup group = statuses.get(position);
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                // Any header other than "recent_tag" shows the viewed label.
                holder.name.setText("recent_tag".equals(group.getTitle())
                        ? R.string.status_recent_updates : R.string.status_viewed_updates);
                break;
            case TYPE_SELF:
                holder.name.setText(R.string.status_my_status);
                holder.subtitle.setText(hasStatuses(group)
                        ? statusCount(group) : context.getString(R.string.status_tap_to_add));
                holder.addBadge.setVisibility(View.VISIBLE);
                bindPicture(holder.image, group);
                // The listener must be set before the own row can be tapped. The position is read
                // at tap time, not bind time.
                holder.image.setOnClickListener(v -> listener.onImageClick(holder.getAdapterPosition()));
                holder.addBadge.setOnClickListener(v -> listener.onImageAdd(holder.getAdapterPosition()));
                // Holders are recycled across types, so each branch clears the handlers it does
                // not use. Otherwise a reused row would keep the other type's taps.
                holder.itemView.setOnClickListener(null);
                break;
            default:
                RosterContact roster = group.getRoster();
                // Falls back to the number when there is no display name. A contact row's group
                // must have a roster.
                String name = roster.getDisplayName() != null ? roster.getDisplayName() : roster.getPhoneNumber();
                holder.name.setText(name);
                // statusCount needs a non-null statuses list.
                holder.subtitle.setText(statusCount(group));
                holder.addBadge.setVisibility(View.GONE);
                bindPicture(holder.image, group);
                holder.image.setOnClickListener(null);
                holder.itemView.setOnClickListener(v -> openStory(group, name));
                break;
        }
    }

    private static boolean hasStatuses(StatusGroup group) {
        return group.getStatuses() != null && !group.getStatuses().isEmpty();
    }

    /** "1 update", "2 updates", … for the group's statuses. */
    private String statusCount(StatusGroup group) {
        // count is passed twice: once to pick the plural form and once as the %d argument.
        int count = group.getStatuses().size();
        return context.getResources().getQuantityString(R.plurals.status_count, count, count);
    }

    /**
     * Shows the newest status's local file, or the profile placeholder when there is none.
     */
    private void bindPicture(ImageView image, StatusGroup group) {
        String path = hasStatuses(group)
                ? group.getStatuses().get(group.getStatuses().size() - 1).getMediaPath() : null;
        // A local file that has since been deleted shows the placeholder instead of a failed load.
        if (path != null && new File(path).exists()) {
            Glide.with(context).load(new File(path)).into(image);
        } else {
            image.setImageResource(R.drawable.ic_profile_icon);
        }
    }

    /**
     * Opens the story viewer (the Kotlin activity ShowStory) on this contact's statuses.
     */
    private void openStory(StatusGroup group, String name) {
        // A contact row without statuses ignores the tap.
        if (!hasStatuses(group)) return;
        Intent intent = new Intent();
        // Named by string, so renaming or moving ShowStory only fails at run time, when
        // startActivity finds no such activity.
        intent.setClassName(context, "com.brideto.brideto.StoryPreview.ShowStory");
        // The group travels in the extras, so StatusGroup has to be Serializable or Parcelable.
        intent.putExtra("user_status", group);
        // The key is spelled "profie_pic"; the viewer must read the same spelling.
        intent.putExtra("profie_pic", group.getRoster().getProfilePic());
        intent.putExtra("user_name", name);
        // Required when context is not an Activity; starting an activity from another context
        // without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static class StatusViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView addBadge;
        final TextView name;
        final TextView subtitle;

        StatusViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.status_image);
            addBadge = itemView.findViewById(R.id.status_add);
            name = itemView.findViewById(R.id.status_name);
            subtitle = itemView.findViewById(R.id.status_subtitle);
        }
    }
}
