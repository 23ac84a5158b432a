/*
 * Builds the short preview rows of a conversation from a database cursor. Each row shows the
 * optional sender name plus one preview of the message: its text, an image or video thumbnail, a
 * file name, an audio duration, a contact name or a static map picture. setCursor installs the
 * cursor and requests a full rebind. getItemViewType moves the cursor to the requested position
 * and classifies the row by mimetype and by whether sender_id is the current user.
 * onCreateViewHolder then inflates the layout for that type, and onBindViewHolder reads columns
 * from the cursor's current row, so the cursor's position is the state these steps share.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.AudioMessageDesign.TimeFormatter;
import com.brideto.brideto.R;
import com.brideto.brideto.emojisuper.emoji.Helper.EmojiconTextView;

import app.prefs.AppPreferences;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatCursorAdapter extends RecyclerView.Adapter<ChatCursorAdapter.MessageViewHolder> {
	public Context context;

	/**
	 * The same name is used for every row. Each branch of onBindViewHolder writes it only when it
	 * is not empty; otherwise the layout's own text stays.
	 */
	public String senderName;
	/**
	 * Null until setCursor is called. Its row position is shared state: getItemViewType moves it,
	 * and onBindViewHolder reads from it where it stands.
	 */
	public Cursor cursor;
	public ChatCursorAdapter(Context context, Activity activity, String senderName) {
        this.context = context;
        this.senderName=senderName;
	}

    /**
     * The branch is picked from the type the holder was created with, and column values come from
     * the cursor's current row. The index i is never used to move the cursor, so this relies on
     * the moveToPosition done in getItemViewType for the same position.
     */
    @Override
    public void onBindViewHolder(MessageViewHolder viewHolder, int i) {
        switch (viewHolder.viewType) {
            // A link, or a row of another kind, is quoted as its text.
            case 0:
            case 1:
            case 2:
            case 15:
            case 16: {
                if (!senderName.equalsIgnoreCase("")) {
                    viewHolder.displayNameView.setText(senderName);
                }

                // Type 0 shares this branch and shows whatever the message column holds.
                // getItemViewType returns 0 for a missing cursor row, a null sender_id or
                // mimetype, or an unknown mimetype.
                viewHolder.messageView.setText(cursor.getString(cursor.getColumnIndex("message")));
                break;
            }
            case 3:
            case 4: {
                if (!senderName.equalsIgnoreCase("")) {
                    viewHolder.displayNameView.setText(senderName);
                }

                // media_url is treated as a local file path and handed to Glide as a file Uri.
                // When it is null no load is started and the thumbnail view keeps its current
                // content.
                String path = cursor.getString(cursor.getColumnIndex("media_url"));

                if (path != null) {
                    Uri imgUri = Uri.fromFile(new File(path));
                    com.bumptech.glide.Glide.with(context)
                            .load(imgUri)
                            .into(viewHolder.thumbnailView);
                }
                break;
            }
            case 5:
            case 6:
            case 22:
            case 23: {
                if (!senderName.equalsIgnoreCase("")) {
                    viewHolder.displayNameView.setText(senderName);
                }
                // Video rows, including video_message rows (22 and 23), pass the video file itself
                // to Glide in the same way as images.
                String filePath = cursor.getString(cursor.getColumnIndex("media_url"));

                if (filePath != null) {
                    Uri imgUri = Uri.fromFile(new File(filePath));
                    com.bumptech.glide.Glide.with(context)
                            .load(imgUri)
                            .into(viewHolder.thumbnailView);
                }
                break;
            }
            case 9:
            case 10: {
                if (!senderName.equalsIgnoreCase("")) {
                    viewHolder.displayNameView.setText(senderName);
                }
                String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));

                // This uses the same ownership test as getItemViewType. Own rows take the path
                // from glpath and others from media_url, and only the last path segment is shown,
                // so /storage/docs/report.pdf displays as report.pdf.
                if (senderId.equalsIgnoreCase(AppPreferences.getInstance().getUserId())) {
                    String glpath = cursor.getString(cursor.getColumnIndex("glpath"));
                    viewHolder.filenameView.setText(new File(glpath).getName());
                } else {

                    String filePath = cursor.getString(cursor.getColumnIndex("media_url"));
                    if (filePath != null) {
                        viewHolder.filenameView.setText(new File(filePath).getName());
                    }
                }
                break;
            }
            case 20:
            case 21: {
                if (!senderName.equalsIgnoreCase("")) {
                    viewHolder.displayNameView.setText(senderName);
                }

                String audioFilePath = cursor.getString(cursor.getColumnIndex("media_url"));

                // The duration is read from the file on every bind; a null or unreadable path
                // shows ( 00:00 ).
                viewHolder.durationView.setText("( " + getDurationText(audioFilePath) + " )");
                break;
            }
            case 11:
            case 12: {
                if (!senderName.equalsIgnoreCase("")) {
                    viewHolder.displayNameView.setText(senderName);
                }
                // The message column is expected to hold a JSON object. Parse errors are already
                // swallowed inside getContactName, which then returns null, so this catch only
                // covers its declared exception.
                String contactDetail = cursor.getString(cursor.getColumnIndex("message"));

                try {
                    viewHolder.contactNameView.setText(getContactName(contactDetail));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 7:
            case 8: {
                if (!senderName.equalsIgnoreCase("")) {
                    viewHolder.displayNameView.setText(senderName);
                }

                String filePath = cursor.getString(cursor.getColumnIndex("media_url"));

                // Audio messages (7 and 8) get their duration the same way as audio files, from
                // media_url at bind time.
                viewHolder.durationView.setText("( " + getDurationText(filePath) + " )");
                break;
            }
            case 13:
            case 14: {
                if (!senderName.equalsIgnoreCase("")) {
                    viewHolder.displayNameView.setText(senderName);
                }
                // The map picture URL is rebuilt from the stored message text on every bind, so
                // text not in the shape buildMapUrl expects makes the bind throw.
                String message = cursor.getString(cursor.getColumnIndex("message"));

                com.bumptech.glide.Glide.with(context)
                        .load(buildMapUrl(message))
                        .into(viewHolder.thumbnailView);
                break;
            }
        }
    }

    /**
     * Expects one colon before the coordinates, two characters before the latitude and one after
     * the longitude. For example, with "geo:[ 12.5,77.25]" the part after the colon is "[
     * 12.5,77.25]". "[ 12.5" loses two characters to give 12.5, and "77.25]" loses its last to
     * give 77.25. Missing pieces throw ArrayIndexOutOfBoundsException, and bad numbers throw
     * NumberFormatException.
     */
    public String buildMapUrl(String url) {

        // Pulls latitude and longitude out of the stored location text
        String loc = url.split(":")[1];
        String latStr = loc.split(",")[0];
        latStr = latStr.substring(2);
        String lonStr = loc.split(",")[1];
        lonStr = lonStr.substring(0, lonStr.length() - 1);

        double lat = Double.parseDouble(latStr);
        double lon = Double.parseDouble(lonStr);

        String BASE_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap?";
        String MAP_CENTER = "center="+lat +","+lon;
        String MAP_ZOOM = "zoom=15&size=600x350";
        String MAP_MARKER = "markers=color:red%7C" + lat + "," + lon;
        String MAP_KEY = "key=YOUR_MAPS_API_KEY";

        // The pieces are joined with &, e.g.
        // center=12.5,77.25&zoom=15&size=600x350&markers=color:red%7C12.5,77.25 followed by the
        // key. %7C is the encoded pipe separating the marker colour from its position.
        return BASE_MAP_URL + MAP_CENTER + "&" + MAP_ZOOM + "&" + MAP_MARKER + "&" + MAP_KEY;
    }

	/**
	 * Returns "00:00" when the path is null or when any step of reading the metadata fails.
	 * Otherwise the stored duration in milliseconds is passed through
	 * TimeFormatter.formatDuration.
	 */
	public String getDurationText(String filePath) {
		String s= "00:00";
		if(filePath!=null) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                retriever.release();
                // extractMetadata gives the duration as text or null; a null makes parseLong
                // throw, which the catch turns into the default.
                long milliseconds = Long.parseLong(duration);
                s = TimeFormatter.formatDuration(milliseconds);
            } catch (Exception e) {
                return s;
            }
        }
		return s;
	}

	/**
	 * Returns the conname value of a JSON object, or null when the text is not valid JSON or has
	 * no conname key. Parse errors are printed and swallowed rather than thrown.
	 */
	public String getContactName(String s) throws JSONException {
		String s_name=null;
		JSONObject jObj;
		try {
			jObj = new JSONObject(s);
		} catch (JSONException e) {
			e.printStackTrace();
			jObj = null;
		}

		if(jObj != null && jObj.has("conname")) {
			// The value is cast, so a conname that is not a JSON string throws ClassCastException.
			s_name = (String) jObj.get("conname");
		}

		return s_name;
	}

    @Override
	public int getItemCount() {
		return cursor != null ? cursor.getCount() : -1 ;
	}

    /**
     * Returns one code of a pair per mimetype: the first for the user's own messages, the second
     * for others'. The pairs are message 1/2, image 3/4, video 5/6, audio 7/8, file 9/10, contact
     * 11/12, location 13/14, link 15/16, audiofile 20/21 and video_message 22/23. Anything else is
     * 0, and mimetype matching ignores case.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        String senderId;
        String messageType;

        // This move is the only positioning the adapter does, and binding reads whatever row it
        // leaves the cursor on. A null cursor or a failed move keeps type 0.
        if (cursor != null && cursor.moveToPosition(position)) {

            senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
            messageType = cursor.getString(cursor.getColumnIndex("mimetype"));
            if (senderId != null && messageType != null) {
                // sender_id is compared with the stored user id ignoring case; a match marks the
                // row as the user's own.
                if (senderId.equalsIgnoreCase(AppPreferences.getInstance().getUserId())) {
                    if (messageType.equalsIgnoreCase("message")) {
                        type = 1;
                    } else if (messageType.equalsIgnoreCase("image")) {
                        type = 3;
                    } else if (messageType.equalsIgnoreCase("audio")) {
                        type = 7;
                    } else if (messageType.equalsIgnoreCase("video")) {
                        type = 5;
                    } else if (messageType.equalsIgnoreCase("file")) {
                        type = 9;
                    } else if (messageType.equalsIgnoreCase("contact")) {
                        type = 11;
                    } else if (messageType.equalsIgnoreCase("location")) {
                        type = 13;
                    } else if (messageType.equalsIgnoreCase("link")) {
                        type = 15;
                    }else if (messageType.equalsIgnoreCase("audiofile")) {
                        type = 20;
                    } else if (messageType.equalsIgnoreCase("video_message")) {
                        type = 22;
                    }

                } else {
                    if (messageType.equalsIgnoreCase("message")) {
                        type = 2;
                    } else if (messageType.equalsIgnoreCase("image")) {
                        type = 4;
                    } else if (messageType.equalsIgnoreCase("audio")) {
                        type = 8;
                    } else if (messageType.equalsIgnoreCase("video")) {
                        type = 6;

                    } else if (messageType.equalsIgnoreCase("file")) {
                        type = 10;
                    } else if (messageType.equalsIgnoreCase("contact")) {
                        type = 12;
                    } else if (messageType.equalsIgnoreCase("location")) {
                        type = 14;
                    } else if (messageType.equalsIgnoreCase("link")) {
                        type = 16;
                    }else if (messageType.equalsIgnoreCase("audiofile")) {
                        type = 21;
                    } else if (messageType.equalsIgnoreCase("video_message")) {
                        type = 23;
                    }

                }
            }

        }

        return type;
    }

    /**
     * Both codes of a pair use one layout; for example, 7 and 8 both inflate audiomessage_reply.
     * The type is passed to the holder so it looks up the views of that layout.
     */
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 15:
            case 16: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.textmessage_reply, viewGroup, false);
                MessageViewHolder mvh = new MessageViewHolder(view,viewType);
                return mvh;
            }
            case 3:
            case 4: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_reply, viewGroup, false);
                MessageViewHolder mvh = new MessageViewHolder(view,viewType);
                return mvh;
            }

            case 5:
            case 6:
            case 22:
            case 23:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_reply, viewGroup, false);
                MessageViewHolder vv = new MessageViewHolder(view,viewType);
                return vv;

            case 9:
            case 10: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.textfile_reply, viewGroup, false);
                MessageViewHolder mvh = new MessageViewHolder(view,viewType);
                return mvh;
            }

            case 11:
            case 12: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_reply, viewGroup, false);
                MessageViewHolder mvh = new MessageViewHolder(view,viewType);
                return mvh;

            }
            case 7:
            case 8:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audiomessage_reply, viewGroup, false);
                MessageViewHolder mvh1 = new MessageViewHolder(view,viewType);
                return mvh1;
            case 20:
            case 21: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audiofile_reply, viewGroup, false);
                MessageViewHolder mvh2 = new MessageViewHolder(view,viewType);
                return mvh2;
            }
            case 13:
            case 14: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.localtion_message_reply, viewGroup, false);
                MessageViewHolder mvh2 = new MessageViewHolder(view,viewType);
                return mvh2;
            }
        }
        // Every type has a case above.
        return null;
    }

    /**
     * Looks up only the views its type's layout uses and leaves the other fields null. Code
     * reading a holder must use only the fields set for the same type, as the branches of
     * onBindViewHolder do.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public int viewType;
        TextView displayNameView, durationView,filenameView,contactNameView;
        EmojiconTextView messageView;
        ImageView thumbnailView;
        public MessageViewHolder(View itemView,int viewType) {
            super(itemView);
            this.viewType = viewType;

            itemView.getContext();
            switch(viewType) {
                case 0:
                case 1:
                case 2:
                case 15:
                case 16: {
                    displayNameView = (TextView) itemView.findViewById(R.id.display_name);
                    messageView = (EmojiconTextView) itemView.findViewById(R.id.message_textview);
                    break;
                }
                case 3:
                case 4: {
                    displayNameView = (TextView) itemView.findViewById(R.id.display_name);
                    thumbnailView = (ImageView) itemView.findViewById(R.id.reply_thumbnail_image);
                    break;
                }
                case 5:
                case 6:
                case 22:
                case 23: {
                    displayNameView = (TextView) itemView.findViewById(R.id.display_name);
                    thumbnailView = (ImageView) itemView.findViewById(R.id.reply_thumbnail_image);
                    break;
                }
                case 9:
                case 10: {
                    displayNameView = (TextView) itemView.findViewById(R.id.display_name);
                    filenameView = (TextView) itemView.findViewById(R.id.reply_filename);
                    break;
                }
                case 11:
                case 12:  {
                    displayNameView = (TextView) itemView.findViewById(R.id.display_name);
                    contactNameView = (TextView) itemView.findViewById(R.id.contact_name);
                    break;
                }
                case 7:
                case 8:  {
                    displayNameView = (TextView) itemView.findViewById(R.id.display_name);
                    durationView = (TextView) itemView.findViewById(R.id.file_duration);
                    break;
                }
                case 20:
                case 21: {
                    displayNameView = (TextView) itemView.findViewById(R.id.display_name);
                    durationView = (TextView) itemView.findViewById(R.id.file_duration);
                    break;
                }
                case 13:
                case 14:  {
                    displayNameView = (TextView) itemView.findViewById(R.id.display_name);
                    thumbnailView = (ImageView) itemView.findViewById(R.id.reply_thumbnail_image);
                    break;
                }

            }
        }
    }

    /**
     * Swaps in a new cursor and asks the RecyclerView to rebind every row, which recomputes each
     * row's type from the new data.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }
}
