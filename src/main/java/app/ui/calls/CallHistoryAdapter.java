/*
 * Binds rows of a call-history cursor into RecyclerView items that show the contact name, call
 * time, profile picture, a tinted direction arrow and an audio or video redial button. The owner
 * supplies or replaces the cursor through setCursor, which triggers a full rebind.
 * onBindViewHolder moves the cursor to each position and reads its columns by name. Tapping the
 * picture opens a full-screen preview when a real photo path exists. Tapping the call button shows
 * the blocked dialog when the row's blocked column is 1, and otherwise hands the call to
 * startCall, which starts the call service and then the call screen.
 */
package app.ui.calls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.DisplayImagePreview.ImageDisplayActivity;
import com.brideto.brideto.Jitsi.WebRtcCallActivity;
import com.brideto.brideto.R;
import com.brideto.brideto.WebRtcSignaling.WebRtcCallService;

import java.io.File;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import app.chat2.BlockListManager;
import app.chat2.XmppConnectionManager;

/**
 * One cursor is shared by every row and repositioned on each bind, so each row's values are copied
 * into final locals before its click listeners are created; the listeners never read the cursor
 * again.
 */
public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryAdapter.CallHistoryViewHolder> {

    private Context context;
    private Activity activity;
    public Typeface typeface;
    private Cursor cursor;

    public CallHistoryAdapter(Context context) {
        this.context = context;
        // The constructor casts the context to Activity, so it must be given an Activity or the
        // cast throws ClassCastException. The Activity hosts the themed AlertDialog and the error
        // toast.
        this.activity = (Activity) context;
        // The font is loaded from assets once per adapter and applied to the name view on every
        // bind.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Medium.ttf");
    }

    @Override
    public int getItemCount() {
        // Returns the attached cursor's row count, or -1 when no cursor has been set.
        return cursor != null ? cursor.getCount() : -1;
    }

    public void setCursor(Cursor cursor) {
        // The previous cursor is not closed here; the caller still owns it. notifyDataSetChanged
        // makes every visible row bind again against the new cursor.
        this.cursor = cursor;
        this.notifyDataSetChanged();
    }

    /**
     * Caches the five views of one call-history row so that binds don't repeat findViewById.
     */
    public static class CallHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, timeView;
        private ImageView callTypeButton, directionIcon;
        ImageView profileImage;

        public CallHistoryViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.callhistory_item_contact_name);
            timeView = v.findViewById(R.id.callhistory_item_time);
            profileImage = v.findViewById(R.id.callhistory_user_imgprofile);
            directionIcon = v.findViewById(R.id.callhistory_img_direction);
            callTypeButton = v.findViewById(R.id.callhistory_item_call);
        }
    }

    @Override
    public CallHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Every row uses the same layout, so viewType is ignored. attachToRoot is false because
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.callhistory_item_call, viewGroup, false);
        return new CallHistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CallHistoryViewHolder callHistoryViewHolder, int position) {
        // If no cursor is attached or the move fails, the holder keeps whatever an earlier bind
        // left in it.
        if (this.cursor != null && this.cursor.moveToPosition(position)) {
            // Clearing the picture first keeps a recycled holder from showing the previous row's
            // photo while the new one loads.
            callHistoryViewHolder.profileImage.setImageDrawable(null);
            // The values are copied into final locals because the click listeners below run later,
            // after the shared cursor has moved on to other rows.
            final String jabberId = this.cursor.getString(cursor.getColumnIndex("jabber_id"));
            final String name = this.cursor.getString(cursor.getColumnIndexOrThrow("name"));
            final String callType = this.cursor.getString(cursor.getColumnIndex("calltype"));
            callHistoryViewHolder.nameView.setText(name);
            callHistoryViewHolder.nameView.setTypeface(typeface);
            callHistoryViewHolder.timeView.setText(this.cursor.getString(cursor.getColumnIndex("number")));
            callHistoryViewHolder.timeView.setText(this.cursor.getString(cursor.getColumnIndex("time")));
            final String profilePic = this.cursor.getString(cursor.getColumnIndex("profile_pic"));
            if (callHistoryViewHolder.profileImage != null) {
                // A null path or one containing "Brideto_no_photo" shows the default icon.
                // Anything else is treated as a local file path.
                if (profilePic != null && !profilePic.contains("Brideto_no_photo")) {
                    // Uri.fromFile turns the stored path into a file URI. Picasso shows
                    // ic_profile_pic until the file is decoded, and into() also cancels any
                    // earlier request still pending on this recycled view.
                    RequestCreator target = Picasso.get().load(Uri.fromFile(new File(profilePic)));
                    target.placeholder(R.drawable.ic_profile_pic);
                    target.into(callHistoryViewHolder.profileImage);
                } else {
                    callHistoryViewHolder.profileImage.setImageResource(R.drawable.ic_profile_icon);
                }
            }
            // The blocked value stays raw text here and is only interpreted by isBlocked when the
            // call button is tapped.
            final String blocked = this.cursor.getString(cursor.getColumnIndex("blocked"));
            callHistoryViewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses the same no-photo test as the bind, so a row that shows the
                    // default icon gives the toast instead of opening the preview.
                    if ((profilePic != null && !profilePic.contains("Brideto_no_photo"))) {

                        Intent intent = new Intent(context, ImageDisplayActivity.class);
                        intent.setAction("profile_pic");
                        intent.putExtra("profile_path", profilePic);
                        intent.putExtra("remote_user_name", name);
                        // NEW_TASK lets the start succeed from any kind of context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.no_profile_photo_string), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // direction codes: 1 incoming, 2 outgoing, 3 missed
            long type = this.cursor.getInt(cursor.getColumnIndex("incoming"));
            if (type == 1) {
                callHistoryViewHolder.directionIcon.setImageResource(R.drawable.ic_call_received_black_24dp);
                // SRC_IN paints the icon's opaque pixels in the chosen color and keeps its shape.
                callHistoryViewHolder.directionIcon.setColorFilter(ContextCompat.getColor(context, R.color.blue), android.graphics.PorterDuff.Mode.SRC_IN);
            } else if (type == 2) {
                callHistoryViewHolder.directionIcon.setImageResource(R.drawable.ic_call_made_black_24dp);
                callHistoryViewHolder.directionIcon.setColorFilter(ContextCompat.getColor(context, R.color.green), android.graphics.PorterDuff.Mode.SRC_IN);
            } else if (type == 3) {
                // A missed call reuses the received arrow and differs from an incoming call only
                // by the red tint.
                callHistoryViewHolder.directionIcon.setImageResource(R.drawable.ic_call_received_black_24dp);
                callHistoryViewHolder.directionIcon.setColorFilter(ContextCompat.getColor(context, R.color.red), android.graphics.PorterDuff.Mode.SRC_IN);

            }
            if (callType != null) {
                // The comparison ignores case, so "AUDIO" and "audio" both pick the audio icon.
                if (callType.equalsIgnoreCase("audio")) {
                    callHistoryViewHolder.callTypeButton.setBackgroundResource(R.drawable.ic_audio_call);
                } else if (callType.equalsIgnoreCase("video")) {
                    callHistoryViewHolder.callTypeButton.setBackgroundResource(R.drawable.ic_video_call);
                }
            }

            callHistoryViewHolder.callTypeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The choice uses the values captured at bind time. A blocked row shows the
                    // dialog, an audio row redials as audio, and every other row, including one
                    // with a null callType, redials as video.
                    if (isBlocked(blocked)) {
                        showBlockDialog(name, jabberId);
                    } else if (callType != null && callType.equalsIgnoreCase("audio")) {
                        // The application singleton is passed as the context, so launching the
                        // call screen depends on the NEW_TASK flag that startCall adds.
                        startCall(HeyPickupApplication.getInstance(), jabberId, name, profilePic, false);
                    } else {
                        startCall(HeyPickupApplication.getInstance(), jabberId, name, profilePic, true);
                    }
                }
            });
        }
    }

    /**
     * The column text is parsed with Integer.valueOf. For example, "1" gives true, while "0" and
     * null give false. Text that isn't a number throws NumberFormatException into the click
     * handler.
     */
    public boolean isBlocked(String blocked) {
        if (blocked != null && Integer.valueOf(blocked) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Builds the blocked-contact dialog on the stored Activity with BlockedDialogTheme. The title
     * is the contact name followed by the localized is-blocked string.
     */
    public void showBlockDialog(final String name, final String jabberId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.BlockedDialogTheme);
        alertDialog.setTitle(name + " " + context.getString(R.string.is_blocked_string));
        alertDialog.setMessage(R.string.blocked_content);
        alertDialog.setPositiveButton(context.getString(R.string.ok_string), new DialogInterface.OnClickListener() {
            // Asks the block list about the JID. For each caught Smack error, interruption or null
            // pointer it prints the stack trace and answers false.
            public boolean isUserBlocked(String jid) {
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

            public void onClick(DialogInterface dialog, int which) {
                // The block list is queried only while a connection manager exists and reports a
                // live connection. The query runs synchronously inside this click handler, on the
                // main thread that delivers dialog clicks. Without a connection, the dialog is
                // cancelled and the error toast is shown.
                if (!XmppConnectionManager.isInstanceNull() && XmppConnectionManager.getInstance().checkConnection()) {
                    isUserBlocked(jabberId);
                } else {
                    dialog.cancel();
                    showBlockError();
                }

            }
        });
        // Cancel only dismisses the dialog; the log line has no other effect.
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
        // A long, centered toast shown whenever the connection check in the dialog fails.
        Toast toastBlock = Toast.makeText(activity, "Couldn't Block, make Sure you have internet Connection", Toast.LENGTH_LONG);
        toastBlock.setGravity(Gravity.CENTER, 0, 0);
        toastBlock.show();
    }

    /**
     * Starts an outgoing call in two steps. First the call service is started with the
     * CALL_OUTGOING action, the remote address, name, picture and the videoCall flag under
     * call_type. Then the call activity is launched with the JID, the name and the same flag under
     * its own extra keys.
     */
    public void startCall(Context context, String jabberID, String name, String remotePic, boolean videoCall) {
        Intent callServiceIntent = new Intent(context, WebRtcCallService.class);
        callServiceIntent.setAction("CALL_OUTGOING");
        callServiceIntent.putExtra("remote_address", jabberID);
        callServiceIntent.putExtra("call_type", videoCall);
        callServiceIntent.putExtra("remote_name", name);
        callServiceIntent.putExtra("remote_pic", remotePic);
        context.startService(callServiceIntent);

        // The activity intent is built against the application singleton but launched through the
        // passed context. NEW_TASK lets that launch work when the context is not an Activity, as
        // with the callers here.
        Intent callActivity = new Intent(HeyPickupApplication.getInstance(), WebRtcCallActivity.class);
        callActivity.putExtra("com.brideto.brideto.webrtc.remoteuserjid", jabberID);
        callActivity.putExtra("com.heypickup.Activities.callActivity.username", name);
        callActivity.putExtra("call_type", videoCall);
        callServiceIntent.putExtra("remote_pic", remotePic);
        callActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callActivity);
    }
}
