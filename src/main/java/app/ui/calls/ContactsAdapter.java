/*
 * Binds a contacts cursor into a RecyclerView with three kinds of rows: app users, non-users and
 * an empty view. App-user rows show presence, a blocked marker and call, video-call and message
 * actions; non-user rows show an invite button. getItemViewType reads the appuser column to pick
 * the kind, onCreateViewHolder inflates the matching layout, and the holder constructor looks up
 * only that layout's views, so onBindViewHolder branches on the holder's stored viewType.
 * setCursor swaps the data and rebinds every row. Row values are copied into final locals before
 * the click listeners that use them are attached, and calls go through startCall, which starts the
 * call service and then the call screen.
 */
package app.ui.calls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.DisplayImagePreview.ImageDisplayActivity;
import com.brideto.brideto.Jitsi.WebRtcCallActivity;
import com.brideto.brideto.R;
import com.brideto.brideto.WebRtcSignaling.WebRtcCallService;

import java.io.File;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

import app.chat2.BlockListManager;
import app.chat2.XmppConnectionManager;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {
    public static final String TAG = "a";

    public Context context;
    private Cursor cursor;
    public Activity activity;
    public Typeface typeface;

    /**
     * The context and the Activity are taken separately. The context reads strings and launches
     * the preview, call and chat screens. The activity hosts the dialog, the error toast, the
     * share chooser and the transition override.
     */
    public ContactsAdapter(Context context, Activity activity) {
        this.context = context;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Medium.ttf");
        this.activity = activity;
        // Stable IDs are declared, and getItemId returns the position itself, so an ID stays tied
        // to a slot in the list rather than to a contact.
        setHasStableIds(true);
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        this.notifyDataSetChanged();
    }

    /**
     * Only app-user holders (view type 1) look up blockedView, so this is meant for those holders
     * alone.
     */
    public void setBlockedVisibility(ContactViewHolder contactViewHolder, int visibility) {
        contactViewHolder.blockedView.setVisibility(visibility);
    }

    @Override
    public int getItemCount() {
        // Returns -1 when no cursor has been set.
        return cursor != null ? cursor.getCount() : -1;
    }

    // 1: app user, 3: non-user contact, 4: anything else (empty view)
    @Override
    public int getItemViewType(int position) {
        // Unlike the bind, this also checks whether the cursor is closed. An appuser value of null
        // gives type 3, and "1" in any case gives 1. Any other value, such as "0", or a failed
        // move gives 4.
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            if (cursor.getString(cursor.getColumnIndex("appuser")) == null) {
                return 3;
            } else if (cursor.getString(cursor.getColumnIndex("appuser")).equalsIgnoreCase("1")) {
                return 1;
            }
        }
        return 4;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID. After setCursor reorders rows, the same ID can
        // refer to a different contact.
        return position;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ContactViewHolder contactViewHolder;
        // Each view type gets its own layout. Any type other than 1 or 3 is built as the empty
        // view and stored as 4, so the holder's viewType always matches the layout it holds.
        if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.callcontact_item_user, viewGroup, false);
            contactViewHolder = new ContactViewHolder(v, viewType, context, activity);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.callcontact_item_nonuser, viewGroup, false);
            contactViewHolder = new ContactViewHolder(v, viewType, context, activity);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_empty_view, viewGroup, false);
            contactViewHolder = new ContactViewHolder(v, 4, context, activity);

        }
        return contactViewHolder;
    }

    /**
     * Holds the views of the layout it was created for; fields that belong to the other layouts
     * stay null. This is why every bind first branches on viewType.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        public int viewType;
        private TextView nameView, numberView;
        private ImageView callButton, videoCallButton;
        private Button inviteButton, profileButton;
        private ImageView presenceIcon;
        ImageView profileImage;
        private View blockedView, messageView;
        private ConstraintLayout itemLayout;

        public ContactViewHolder(final View v, int viewType, final Context context, final Activity activity) {
            super(v);
            this.viewType = viewType;
            // App-user rows look up the name, number, presence icon, picture, blocked marker and
            // the call, video-call and message views. itemLayout starts unpressed and is pressed
            // by the message tap.
            if (viewType == 1) {
                nameView = v.findViewById(R.id.callcontact_user_txtname);
                callButton = v.findViewById(R.id.callcontact_user_imgcall);
                videoCallButton = v.findViewById(R.id.callcontact_user_imgvideocall);
                messageView = v.findViewById(R.id.message_view);
                itemLayout = v.findViewById(R.id.contact_rv_item);
                itemLayout.setPressed(false);
                blockedView = v.findViewById(R.id.blocked_view);
                numberView = v.findViewById(R.id.item_nonuser_contact_number);
                presenceIcon = v.findViewById(R.id.presence_state);
                profileImage = v.findViewById(R.id.callcontact_user_imgprofile);
            } else if (viewType == 3) {
                nameView = v.findViewById(R.id.item_nonuser_contact_name);
                numberView = v.findViewById(R.id.item_nonuser_contact_number);
                inviteButton = v.findViewById(R.id.callcontact_nonuser_invite);
                // The invite listener is attached once per holder, not once per bind, because it
                // uses no row data. It builds a plain-text share intent with a subject and a
                // recommendation message and opens the system chooser through the activity. Any
                // exception during the launch is caught and ignored.
                inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ChatApp");
                            String shareMessage = "\nLet me recommend you this application\n\n";
                            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + "com.example.chatapp" + "\n\n";
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            activity.startActivity(Intent.createChooser(sendIntent, "Choose One"));
                        } catch (Exception e) {
                        }
                    }
                });
                profileButton = v.findViewById(R.id.callcontact_nonuser_btnprofile);
                // Non-user rows get the ic_rec_back background on the profile button. The button's
                // text is set from the short_name column at bind time.
                profileButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_rec_back));
            }
        }
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder contactViewHolder, int position) {
        // A null holder is ignored instead of throwing.
        if (contactViewHolder == null) {
            return;
        }

        if (contactViewHolder.viewType == 1) {
            // The picture is cleared before the cursor check, so a recycled app-user holder loses
            // its old photo even when the move fails.
            contactViewHolder.profileImage.setImageDrawable(null);
            if (this.cursor != null && this.cursor.moveToPosition(position)) {
                // Presence and the blocked marker are applied first, while the cursor sits on this
                // row; both read it directly.
                updatePresence(contactViewHolder, cursor);
                // The blocked column is read twice: once here for the marker's visibility, and
                // once into blocked, which the message tap forwards to the chat screen.
                updateBlockedState(cursor.getString(cursor.getColumnIndex("blocked")), contactViewHolder);
                final String jabberId = this.cursor.getString(cursor.getColumnIndex("jabber_id"));
                final String name = this.cursor.getString(cursor.getColumnIndexOrThrow("name"));
                final String isMuted = this.cursor.getString(cursor.getColumnIndex("is_muted"));
                final String mutedId = this.cursor.getString(cursor.getColumnIndex("muted_id"));
                final String blocked = this.cursor.getString(cursor.getColumnIndex("blocked"));
                contactViewHolder.nameView.setText(cursor.getString(cursor.getColumnIndex("name")));
                contactViewHolder.nameView.setTypeface(typeface);
                contactViewHolder.numberView.setText(cursor.getString(cursor.getColumnIndex("number")));
                final String profilePic = cursor.getString(cursor.getColumnIndex("profile_pic"));
                if (contactViewHolder.profileImage != null) {
                    if (profilePic != null) {
                        // A path containing "Brideto_no_photo" means there is no photo, so the
                        // default icon is shown.
                        if (profilePic.contains("Brideto_no_photo")) {
                            contactViewHolder.profileImage.setImageResource(R.drawable.ic_profile_icon);
                        } else {
                            // Otherwise the path is a local file loaded through Picasso, with
                            // ic_profile_pic passed through placeholder().
                            RequestCreator target = Picasso.get().load(Uri.fromFile(new File(profilePic)));
                            target.placeholder(R.drawable.ic_profile_pic);
                            target.into(contactViewHolder.profileImage);
                        }
                    } else {
                        contactViewHolder.profileImage.setImageResource(R.drawable.ic_profile_icon);
                    }
                }
                // Same rule as the picture above: a real photo path opens the full-screen preview
                // with the path and the name, and anything else shows the no-photo toast.
                contactViewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if ((profilePic != null && !profilePic.contains("Brideto_no_photo"))) {

                            Intent intent = new Intent(context, ImageDisplayActivity.class);
                            intent.setAction("profile_pic");
                            intent.putExtra("profile_path", profilePic);
                            intent.putExtra("remote_user_name", name);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, context.getString(R.string.no_profile_photo_string), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The voice and video buttons differ only in the videoCall flag they pass to
                // startCall.
                contactViewHolder.callButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startCall(context, jabberId, name, profilePic, false);
                    }
                });
                contactViewHolder.videoCallButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startCall(context, jabberId, name, profilePic, true);
                    }
                });
                contactViewHolder.messageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row is shown as pressed, and the chat screen opens with this row's
                        // JID, name, picture, blocked state and mute values, marked as initiator.
                        // overridePendingTransition takes effect only when called right after
                        // startActivity, so the fade must stay in this order.
                        contactViewHolder.itemLayout.setPressed(true);
                        Intent intent = new Intent(HeyPickupApplication.getInstance(), ChatActivity.class);
                        intent.putExtra("com.heypickcup.Activities.chatActivity.remoteuser", jabberId);
                        intent.putExtra(ChatActivity.USERNAME_EXTRA, name);
                        intent.putExtra("profilepic", profilePic);
                        intent.putExtra("blocked_state", blocked);
                        intent.putExtra("mute_until", isMuted);
                        intent.putExtra("mute_index", mutedId);
                        intent.putExtra("com.hey.heypickup.Activities.chatActivity.initiator", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });

                // Tapping the blocked marker opens the block dialog; the marker is visible only
                // when the blocked column is 1.
                contactViewHolder.blockedView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showBlockDialog(name, jabberId);
                    }
                });
            }
        } else if (contactViewHolder.viewType == 3) {
            // Non-user rows fill only the name, the number and the short_name text; they have no
            // listeners that need row data.
            if (this.cursor != null && this.cursor.moveToPosition(position)) {
                contactViewHolder.nameView.setText(cursor.getString(cursor.getColumnIndex("name")));
                contactViewHolder.nameView.setTypeface(typeface);
                contactViewHolder.numberView.setText(cursor.getString(cursor.getColumnIndex("number")));
                contactViewHolder.profileButton.setText(cursor.getString(cursor.getColumnIndex("short_name")));
            }
        }
    }

    /**
     * Works like the call-history version. The call service is started with CALL_OUTGOING, the
     * JID, name, picture and the call_type flag. Then the call activity is launched with the JID,
     * the name and the flag under its own extra keys. The bind passes the adapter's stored
     * context.
     */
    public void startCall(Context context, String jabberID, String name, String remotePic, boolean videoCall) {
        Intent callServiceIntent = new Intent(context, WebRtcCallService.class);
        callServiceIntent.setAction("CALL_OUTGOING");
        callServiceIntent.putExtra("remote_address", jabberID);
        callServiceIntent.putExtra("call_type", videoCall);
        callServiceIntent.putExtra("remote_name", name);
        callServiceIntent.putExtra("remote_pic", remotePic);
        context.startService(callServiceIntent);

        Intent callActivity = new Intent(HeyPickupApplication.getInstance(), WebRtcCallActivity.class);
        callActivity.putExtra("com.brideto.brideto.webrtc.remoteuserjid", jabberID);
        callActivity.putExtra("com.heypickup.Activities.callActivity.username", name);
        callActivity.putExtra("call_type", videoCall);
        callServiceIntent.putExtra("remote_pic", remotePic);
        // NEW_TASK covers the case where the passed context is not an Activity.
        callActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callActivity);
    }


    /**
     * Reads presence_state from the cursor argument, using a column index taken from the adapter's
     * own cursor; in the bind both are the same object. Presence.Mode.fromString maps the text to
     * a mode. available shows the online icon, and away, dnd and xa each show their own icon.
     */
    public void updatePresence(ContactViewHolder contactViewHolder, Cursor cursor) {
        String presence_state = cursor.getString(this.cursor.getColumnIndex("presence_state"));
        if (presence_state != null) {
            try {
                if (Presence.Mode.fromString(presence_state).equals(Presence.Mode.available)) {
                    contactViewHolder.presenceIcon.setVisibility(View.VISIBLE);
                    Log.e(TAG, "away presence get");
                    contactViewHolder.presenceIcon.setImageResource(R.drawable.ic_online);
                } else if (Presence.Mode.fromString(presence_state).equals(Presence.Mode.away)) {
                    contactViewHolder.presenceIcon.setVisibility(View.VISIBLE);
                    contactViewHolder.presenceIcon.setImageResource(R.drawable.ic_away);
                } else if (Presence.Mode.fromString(presence_state).equals(Presence.Mode.dnd)) {
                    contactViewHolder.presenceIcon.setVisibility(View.VISIBLE);
                    contactViewHolder.presenceIcon.setImageResource(R.drawable.ic_busy);
                } else if (Presence.Mode.fromString(presence_state).equals(Presence.Mode.xa)) {
                    contactViewHolder.presenceIcon.setVisibility(View.VISIBLE);
                    contactViewHolder.presenceIcon.setImageResource(R.drawable.ic_out_to_lunch);
                }
            } catch (IllegalArgumentException e) {
                // Text that is not a mode name makes fromString throw IllegalArgumentException,
                // which hides the icon instead of breaking the bind; a null value hides it as
                // well.
                contactViewHolder.presenceIcon.setVisibility(View.GONE);
            }
        } else {
            contactViewHolder.presenceIcon.setVisibility(View.GONE);
        }

    }

    /**
     * For example, "1" shows the marker, while "0" or null hides it. Text that isn't a number
     * throws NumberFormatException from Integer.valueOf.
     */
    public void updateBlockedState(String blocked, ContactViewHolder contactViewHolder) {
        if (blocked != null) {
            if (Integer.valueOf(blocked) == 1) {
                setBlockedVisibility(contactViewHolder, View.VISIBLE);
            } else {
                setBlockedVisibility(contactViewHolder, View.GONE);
            }
        } else {
            setBlockedVisibility(contactViewHolder, View.GONE);
        }
    }

    /**
     * Says the contact is blocked. OK checks the live XMPP connection and, if it is up, queries
     * the block list on a worker thread; BlockListManager writes the answer to the contact's row.
     */
    public void showBlockDialog(final String name, final String jabberId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.BlockedDialogTheme);
        alertDialog.setTitle(name + " " + context.getString(R.string.is_blocked_string));
        alertDialog.setMessage(R.string.blocked_content);
        alertDialog.setPositiveButton(context.getString(R.string.ok_string), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!XmppConnectionManager.isInstanceNull() && XmppConnectionManager.getInstance().checkConnection()) {
                    // The query can block while it waits on the server (it declares
                    // NoResponseException), so it runs on a new thread rather than on the main
                    // thread that delivers the click.
                    new Thread(() -> isBlocked(jabberId)).start();
                } else {
                    // Without a live connection, the dialog is closed and the centered error toast
                    // is shown.
                    dialog.cancel();
                    showBlockError();
                }

            }
        });
        alertDialog.setNegativeButton(context.getString(R.string.cancel_string),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("MainActivity", "Aborting mission...");
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    public void showBlockError() {
        Toast toastBlock = Toast.makeText(activity, "Couldn't Block, make Sure you have internet Connection", Toast.LENGTH_LONG);
        toastBlock.setGravity(Gravity.CENTER, 0, 0);
        toastBlock.show();
    }

    /**
     * Returns the block list's answer for jid. If the request fails, gets no response, is
     * interrupted or hits a null pointer, it prints the stack trace and returns false.
     */
    public boolean isBlocked(String jid) {
        try {
            return BlockListManager.getInstance().isUserBlocked(jid);
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }


}
