package app.auth.phone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.R;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

import java.io.File;

import app.chat.CursorRecyclerAdapter;

/**
 * Binds the rows of joinAllUri that have a chat: picture, name, last message (a label for media),
 * its time and the unread count. A tap opens the chat with the extras the contact list gives it.
 */
public class ChatListAdapter extends CursorRecyclerAdapter<ChatListAdapter.ChatViewHolder> {

    private final Activity activity;

    public ChatListAdapter(Activity activity) {
        // There is no cursor until the loader delivers one.
        super(activity, null);
        this.activity = activity;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ChatViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_list, viewGroup, false));
    }

    @Override
    public void bindViewHolder(ChatViewHolder holder, Cursor cursor, int position) {
        // These values are read into finals at bind time, so the click handler opens this row's
        // contact even after the cursor has moved on.
        final String jabberId = column("jabber_id");
        final String name = column("name");
        final String profilePic = column("profile_pic");
        final String blocked = column("blocked");
        final String isMuted = column("is_muted");
        final String mutedId = column("muted_id");
        holder.nameView.setText(name);
        holder.messageView.setText(lastMessageText(column("last_mimetype"), column("last_message")));
        holder.timeView.setText(column("last_time_stamp"));
        int unread = cursor.getInt(cursor.getColumnIndex("unread_count"));
        holder.unreadView.setText(String.valueOf(unread));
        // A zero count hides the badge.
        holder.unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // A null picture, or a path with the no-photo marker, shows the bundled icon instead of
        // loading a file.
        if (profilePic == null || profilePic.contains("Brideto_no_photo")) {
            holder.profileImage.setImageResource(R.drawable.ic_profile_icon);
        } else {
            RequestCreator target = Picasso.get().load(Uri.fromFile(new File(profilePic)));
            target.placeholder(R.drawable.ic_profile_pic);
            target.into(holder.profileImage);
        }
        // The listener is set on every bind. It replaces the listener of whatever row this holder
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChatActivity.class);
                // ChatActivity reads these keys, so they must match its spelling exactly.
                intent.putExtra("com.heypickcup.Activities.chatActivity.remoteuser", jabberId);
                intent.putExtra(ChatActivity.USERNAME_EXTRA, name);
                intent.putExtra("profilepic", profilePic);
                intent.putExtra("blocked_state", blocked);
                intent.putExtra("mute_until", isMuted);
                intent.putExtra("mute_index", mutedId);
                intent.putExtra("com.hey.heypickup.Activities.chatActivity.initiator", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    private String column(String name) {
        // getColumnIndex returns -1 for a column that is absent, and getString then throws.
        return cursor.getString(cursor.getColumnIndex(name));
    }

    /**
     * Text and links show as written; media show a label. The mimetypes are those the conversation
     * rows are stored with.
     */
    public String lastMessageText(String mimetype, String message) {
        // A null mimetype shows the raw message text.
        if (mimetype == null) {
            return message;
        }
        switch (mimetype) {
            case "image":
                return activity.getString(R.string.last_message_photo);
            // Both kinds of video share one label.
            case "video":
            case "video_message":
                return activity.getString(R.string.last_message_video);
            case "audio":
                return activity.getString(R.string.last_message_voice);
            case "audiofile":
                return activity.getString(R.string.last_message_audio);
            case "file":
                return activity.getString(R.string.last_message_document);
            case "location":
                return activity.getString(R.string.last_message_location);
            case "contact":
                return activity.getString(R.string.last_message_contact);
            default:
                return message;
        }
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        final ImageView profileImage;
        final TextView nameView, messageView, timeView, unreadView;

        public ChatViewHolder(View v) {
            super(v);
            profileImage = v.findViewById(R.id.chatlist_imgprofile);
            nameView = v.findViewById(R.id.chatlist_txtname);
            messageView = v.findViewById(R.id.chatlist_txtmessage);
            timeView = v.findViewById(R.id.chatlist_txttime);
            unreadView = v.findViewById(R.id.chatlist_txtunread);
        }
    }
}
