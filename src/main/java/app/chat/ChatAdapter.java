/*
 * Turns a cursor of conversation rows into RecyclerView items for one chat screen, with sticky
 * date headers on top. getItemViewType reads each row's mimetype, sender and reply columns and
 * returns a view type number. onCreateViewHolder inflates the layout for that number, and
 * ChatViewHolder looks up only the views that layout contains. bindViewHolder fills those views
 * and hands upload, download, delivery, avatar and playback state to helper methods. Many helpers
 * move the one shared cursor, so each either restores the row or seeks it again before others read
 * it. Audio rows share a single controller and helper, and the playing row is tracked by adapter
 * position so a recycled view can reattach to the player.
 */
package app.chat;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.AudioMessageDesign.AudioController;
import com.brideto.brideto.AudioMessageDesign.PlaybackHelper;
import com.brideto.brideto.AudioMessageDesign.PlaybackEvents.PlaybackCallback;
import com.brideto.brideto.AudioMessageDesign.QBPlaybackControlView;
import com.brideto.brideto.AudioMessageDesign.TimeFormatter;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.FilePicker.FileInfo;
import com.brideto.brideto.R;
import com.brideto.brideto.Services.AudioMessageUploadService;
import com.brideto.brideto.Services.AudioUploadService;
import com.brideto.brideto.Services.FileUploadService;
import com.brideto.brideto.Services.ImageUploadService;
import com.brideto.brideto.Services.VideoMessageUploadService;
import com.brideto.brideto.Services.VideoUploadService;
import com.brideto.brideto.UI.StickyHeaderDecoration.StickyHeaderAdapter;
import com.brideto.brideto.emojisuper.emoji.Helper.EmojiconTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import app.video.MediaUtils;
import app.listeners.ChatCallback;
import app.listeners.ChatListener;
import app.prefs.AppPreferences;
import app.constants.MessageStatus;
import app.model.ConversationTable;
import app.storage2.StorageDirs;
import app.gallery.util.AppUtils;
import app.chat.media.MediaSender;
import app.chat2.IdFormatter;
import app.ui.holder.BaseViewHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows whose mimetype is "dh" serve two roles: they are the sticky headers through isHeader and
 * getHeaderType, and they also bind in the list as type 43. Most methods below read columns from
 * the inherited cursor, so the order in which they move it matters.
 */
public class ChatAdapter extends CursorRecyclerAdapter<ChatAdapter.ChatViewHolder> implements StickyHeaderAdapter {
    private final static String logTag = ChatAdapter.class.getSimpleName();
    /**
     * Must be a ChatActivity. The constructor casts it to one, and requestStoragePermission casts
     * it to Activity for Dexter.
     */
    final Context context;
    /**
     * Both fields are set by startDownload. downloadId holds only the most recently queued
     * request; the id for each row goes into the download queue table.
     */
    DownloadManager downloadManager;
    long downloadId;
    /**
     * Path of the last bitmap written by saveBitmapToCache. A later save whose file can't be
     * opened returns this older value again.
     */
    String linkPreviewPath;
    /**
     * Starts null and is created on first use by getAudioController. Adapter code reaches it only
     * through that getter, so it is never used before it exists.
     */
    public AudioController audioController;
    /**
     * Local file of the other party's picture, shared by every remote avatar. When it is null,
     * showProfilePic makes the avatar visible but sets no image.
     */
    private final String profilePicPath;
    /**
     * Shown as the quoted author for replies to the other party. When it is null, bindSenderName
     * falls back to the formatted sender id.
     */
    private final String remoteDisplayName;
    /**
     * Static so that the static ChatViewHolder can call it from click listeners. Each new adapter
     * overwrites it with its own activity, so reply taps reach only the most recently built chat
     * screen.
     */
    private static ChatCallback chatCallback;
    /**
     * Ids of the rows drawn as selected. setSelectedIds replaces the whole list. Every bind checks
     * it with a linear contains.
     */
    List<Long> selectedIds = new ArrayList<>();
    /**
     * Static for the same reason as chatCallback, and overwritten the same way by each new
     * adapter. Image, video, file, contact, location and share taps report to it.
     */
    private static ChatListener chatListener;
    /**
     * Last header position found by getHeaderType. It is returned again when no header row exists
     * at or before the asked position, and it starts at 0.
     */
    int stickyHeaderPosition = 0;
    /**
     * Adapter position of the row whose audio last started playing. It is -1 before any playback,
     * so no row matches it at first.
     */
    private int playingPosition = -1;
    private PlaybackListener playbackListener;
    private PlaybackHelper playbackHelper;
    /**
     * Maps each audio control view to the adapter position it was last bound to. PlaybackListener
     * uses it to learn which row started. Weak keys let views that RecyclerView drops be collected
     * without any removal here.
     */
    private Map<QBPlaybackControlView, Integer> playbackPositions;

    /**
     * The one context serves as both listener interfaces. Passing anything other than a
     * ChatActivity throws ClassCastException at the cast below.
     */
    public ChatAdapter(Context context, Cursor cursor, String profilePicPath, String remoteDisplayName) {
        super(context, cursor);
        this.remoteDisplayName = remoteDisplayName;
        this.profilePicPath = profilePicPath;
        this.context = context;
        ChatActivity activity = (ChatActivity) context;
        chatCallback = activity;
        chatListener = activity;
    }

    /**
     * Shows the received avatar only on the first row of a run from the other party. For rows own,
     * remote A, remote B: A shows its avatar because the row before it is own, and B hides it
     * because the row before it is remote.
     */
    private void bindAvatarForPosition(ChatViewHolder holder, int position) {

        // Looks one row back. For position 0 the move to -1 fails, so the else branch runs and the
        // first row always shows the avatar.
        if (cursor.moveToPosition(position - 1)) {
            String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
            if (senderId != null && senderId.equalsIgnoreCase(AppPreferences.getInstance().getOwnJid())) {
                showProfilePic(holder);
            } else if (senderId != null && senderId.equals(" ")) {
                showProfilePic(holder);
            } else {
                hideProfilePic(holder);
            }
            // Puts the cursor back on this row, because bind code after this call keeps reading
            // columns from it.
            cursor.moveToPosition(position);
        } else {
            // the first row: moveToPosition(-1) left the cursor before it
            cursor.moveToPosition(position);
            showProfilePic(holder);
        }
    }

    /**
     * One helper serves every audio row, so all control views drive the same AudioController and
     * report playback starts to the same listener.
     */
    private PlaybackHelper getPlaybackHelper() {
        if (playbackHelper == null) {
            playbackHelper = new PlaybackHelper(getAudioController(), getPlaybackListener());
        }
        return playbackHelper;
    }

    private PlaybackListener getPlaybackListener() {
        if (playbackListener == null) {
            playbackListener = new PlaybackListener();
        }
        return playbackListener;
    }

    /**
     * The null check matters because several layouts never set imagePreview, types 22 and 23 among
     * them. For those holders this call does nothing, and the preview keeps whatever it showed
     * before.
     */
    public void showFilePlaceholder(ChatViewHolder holder) {

        if (holder.imagePreview != null) {
            holder.imagePreview.setVisibility(View.VISIBLE);
            holder.imagePreview.setBackgroundResource(R.drawable.file_ne);
        }
    }

    /**
     * Used for received media whose download stopped for lack of storage. It shows a retry
     * control, and a tap queues the download again. Types 4, 6 and 23 use the Button retry and
     * types 8, 10 and 21 use the ImageButton, matching the views each holder sets. Any other type
     * changes nothing.
     */
    public void bindDownloadButtons(ChatViewHolder holder, Cursor cursor, int type) {
        if (type == 6 || type == 4 || type == 21 || type == 8 || type == 10 || type == 23) {
            String url = cursor.getString(cursor.getColumnIndex("media_url"));
            // The link_title column supplies the public directory the download is saved into. It
            // is passed on as pathDirectory.
            String path = cursor.getString(cursor.getColumnIndex("link_title"));
            String name = cursor.getString(cursor.getColumnIndex("media_name"));
            // These values are read now and captured by the listener. A later tap therefore queues
            // this row's download even if the cursor has moved since.
            Long id = cursor.getLong(cursor.getColumnIndex("id"));
            String finalFilePath = cursor.getString(cursor.getColumnIndex("glpath"));
            if (type == 4 || type == 6 || type == 23) {
                holder.progressWheel.stopSpinning();
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.progressWheel.setVisibility(View.INVISIBLE);
                if (type == 6 || type == 23) {
                    // Video types hide the play button while the retry is showing. INVISIBLE keeps
                    // its space in the layout; bindMediaButtons uses GONE here instead.
                    holder.playButton.setVisibility(View.INVISIBLE);
                }
                showThumbnailView(holder, url, type);
                holder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Above API 22 storage access is a runtime permission, so it is checked
                        // when the user taps. Without it, only the request runs and the row stays
                        // in its retry state until tapped again. Older versions grant the
                        // permission at install and go straight to the download.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestStoragePermission();
                            } else {
                                // The spinner replaces the retry button before the download is
                                // queued. It keeps spinning until a later bind redraws the row
                                // from its new state.
                                holder.retryButton.setVisibility(View.INVISIBLE);
                                holder.progressWheel.setVisibility(View.VISIBLE);
                                holder.progressWheel.spin();
                                enqueueDownloadRecord(url, name, finalFilePath, id, path);
                            }
                        } else {
                            holder.retryButton.setVisibility(View.INVISIBLE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            holder.progressWheel.spin();
                            enqueueDownloadRecord(url, name, finalFilePath, id, path);
                        }
                    }
                });
            } else if (type == 8 || type == 21 || type == 10) {
                // Audio types hide the play button while the download is pending. File rows (10)
                // have no play button, and their holder leaves that field null.
                if (type == 8 || type == 21) {
                    holder.playButton.setVisibility(View.GONE);
                }
                holder.progressWheel.stopSpinning();
                holder.progressWheel.setVisibility(View.INVISIBLE);
                holder.retryImageButton.setVisibility(View.VISIBLE);
                holder.retryImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestStoragePermission();
                            } else {
                                holder.progressWheel.setVisibility(View.VISIBLE);
                                holder.retryImageButton.setVisibility(View.INVISIBLE);
                                holder.progressWheel.spin();
                                enqueueDownloadRecord(url, name, finalFilePath, id, path);
                            }
                        } else {
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            holder.retryImageButton.setVisibility(View.INVISIBLE);
                            holder.progressWheel.spin();
                            enqueueDownloadRecord(url, name, finalFilePath, id, path);
                        }
                    }
                });
            }
        }
    }


    /**
     * Same retry flow as bindDownloadButtons, used when a download failed because storage
     * permission was missing. Two things differ. Image and video types here need both read and
     * write permission before queueing again. The play button uses GONE for video and INVISIBLE
     * for audio, the reverse of bindDownloadButtons.
     */
    public void bindMediaButtons(ChatViewHolder holder, Cursor cursor, int type) {
        if (type == 6 || type == 4 || type == 21 || type == 8 || type == 10 || type == 23) {
            String url = cursor.getString(cursor.getColumnIndex("media_url"));
            String path = cursor.getString(cursor.getColumnIndex("link_title"));
            String name = cursor.getString(cursor.getColumnIndex("media_name"));
            Long id = cursor.getLong(cursor.getColumnIndex("id"));
            String finalFilePath = cursor.getString(cursor.getColumnIndex("glpath"));
            if (type == 4 || type == 6 || type == 23) {
                if (type == 6 || type == 23) {
                    holder.playButton.setVisibility(View.GONE);
                }
                showThumbnailView(holder, url, type);
                holder.progressWheel.stopSpinning();
                holder.progressWheel.setVisibility(View.INVISIBLE);
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            // If either permission is missing, the user is sent to the request and
                            // nothing is downloaded on this tap.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestStoragePermission();
                            } else {
                                holder.retryButton.setVisibility(View.INVISIBLE);
                                holder.progressWheel.setVisibility(View.VISIBLE);
                                holder.progressWheel.spin();
                                enqueueDownloadRecord(url, name, finalFilePath, id, path);
                            }
                        } else {
                            holder.retryButton.setVisibility(View.INVISIBLE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            holder.progressWheel.spin();
                            enqueueDownloadRecord(url, name, finalFilePath, id, path);
                        }
                    }
                });

            } else if (type == 8 || type == 21 || type == 10) {
                if (type == 8 || type == 21) {
                    // Audio keeps the play button's space with INVISIBLE, while the video branch
                    // above removes it with GONE.
                    holder.playButton.setVisibility(View.INVISIBLE);
                }
                holder.progressWheel.stopSpinning();
                holder.progressWheel.setVisibility(View.INVISIBLE);
                holder.retryImageButton.setVisibility(View.VISIBLE);
                holder.retryImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestStoragePermission();
                            } else {
                                holder.progressWheel.setVisibility(View.VISIBLE);
                                holder.retryImageButton.setVisibility(View.INVISIBLE);
                                holder.progressWheel.spin();
                                enqueueDownloadRecord(url, name, finalFilePath, id, path);
                            }
                        } else {
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            holder.retryImageButton.setVisibility(View.INVISIBLE);
                            holder.progressWheel.spin();
                            enqueueDownloadRecord(url, name, finalFilePath, id, path);
                        }
                    }
                });
            }
        }

    }

    /**
     * Drives the spinner, retry button and play button of sent video rows (5 and 22) from the
     * state text in the thumb_image column. Each listed state, and null, sets all three controls,
     * so a recycled view doesn't keep another row's look. Retry listeners capture this row's id,
     * paths and text at bind time.
     */
    public void bindUploadState(ChatViewHolder holder, Cursor cursor, int type) {
        String finalFilePath = cursor.getString(cursor.getColumnIndex("glpath"));
        String uploadState = cursor.getString(cursor.getColumnIndex("thumb_image"));
        String linkDescription = cursor.getString(cursor.getColumnIndex("link_desp"));
        cursor.getString(cursor.getColumnIndex("link_title"));
        String mediaName = cursor.getString(cursor.getColumnIndex("media_name"));
        // The id and the sender and receiver are captured for the retry paths. Only the "Invalid"
        // retry uses sender and receiver.
        Long id = cursor.getLong(cursor.getColumnIndex("id"));
        String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
        String receiverId = cursor.getString(cursor.getColumnIndex("receiver_id"));

        if (uploadState != null) {
            // A row in progress restarts its upload service on every bind if that service isn't in
            // the running list. The upload is therefore picked up again when the row is next shown
            // after the service has stopped.
            if (uploadState.equalsIgnoreCase("upload_progres")) {
                holder.playButton.setVisibility(View.GONE);
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.GONE);
                holder.progressWheel.spin();
                startUploadService(id, type, context);
            } else if (uploadState.equalsIgnoreCase("upload_failed")) {
                holder.playButton.setVisibility(View.GONE);
                holder.progressWheel.stopSpinning();
                holder.progressWheel.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.retryButton.setVisibility(View.GONE);
                        holder.progressWheel.setVisibility(View.VISIBLE);
                        holder.progressWheel.spin();
                        if (type == 22) {
                            VideoMessageUploadService.startUploadFailed(context, id);
                        } else {
                            VideoUploadService.notifyUploadFailed(context, id);
                        }
                    }
                });
            } else if (uploadState.equalsIgnoreCase("upload_success")) {
                holder.progressWheel.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
            } else if (uploadState.equalsIgnoreCase("failed")) {
                holder.playButton.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.progressWheel.stopSpinning();
                holder.progressWheel.setVisibility(View.GONE);
                holder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalFilePath != null) {
                            holder.retryButton.setVisibility(View.GONE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            holder.progressWheel.spin();
                            compressMediaAsync(context, finalFilePath, mediaName, linkDescription, id);
                        } else {
                            Toast.makeText(context, "Error in Media file", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (uploadState.equalsIgnoreCase("Invalid")) {
                holder.playButton.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.progressWheel.stopSpinning();
                holder.progressWheel.setVisibility(View.GONE);
                holder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalFilePath != null) {
                            holder.retryButton.setVisibility(View.GONE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            holder.progressWheel.spin();
                            MediaSender.getInstance().compressAndUploadVideo(senderId, receiverId, linkDescription, finalFilePath, context, id, mediaName, type);
                        } else {
                            Toast.makeText(context, "Error in Media file", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (uploadState.equalsIgnoreCase("compressing") || uploadState.equalsIgnoreCase("compress_start")) {
                holder.playButton.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.progressWheel.spin();
                if (uploadState.equalsIgnoreCase("compressing")) {
                    Log.e(logTag, "Not Running Started Compression Service");
                    compressMediaAsync(context, finalFilePath, mediaName, linkDescription, id);
                }
            } else if (uploadState.equalsIgnoreCase("file_large")) {
                holder.playButton.setVisibility(View.GONE);
                holder.progressWheel.stopSpinning();
                holder.progressWheel.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       showLargeFileDialog();
                    }
                });
            } else if (uploadState.equalsIgnoreCase("copy_failed")) {
                holder.playButton.setVisibility(View.GONE);
                holder.progressWheel.stopSpinning();
                holder.progressWheel.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(context, "Error in Media file", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            // No state stored yet. The row is drawn as busy, with a spinner and no retry.
            holder.playButton.setVisibility(View.GONE);
            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.retryButton.setVisibility(View.GONE);
            holder.progressWheel.spin();
        }
    }

    /**
     * Maps each row to a view type number. Date header rows ("dh") give 43 whoever the sender is.
     * For rows with a sender, the own and received forms of one mimetype get adjacent numbers, for
     * example image 3 and 4, audiofile 20 and 21, video_message 22 and 23. Received call and "mh"
     * rows give 44 to 46. Text messages that quote another message go to the reply types. Every
     * unmatched row, including one with no sender, returns 0.
     */
    @Override
    public int getItemViewType(int position) {
        // Moves the shared cursor to this row. getOwnReplyViewType and getRemoteReplyViewType read
        // reply_mimetype from wherever the cursor now points.
        if (cursor != null && cursor.moveToPosition(position)) {
            String mimetype = cursor.getString(cursor.getColumnIndex("mimetype"));
            if (mimetype.equalsIgnoreCase("dh")) {
                return 43;
            } else if (cursor.getString(cursor.getColumnIndex("sender_id")) != null && !cursor.getString(cursor.getColumnIndex("sender_id")).isEmpty()) {
                if (mimetype != null) {
                    if (cursor.getString(cursor.getColumnIndex("sender_id")).equalsIgnoreCase(AppPreferences.getInstance().getOwnJid())) {
                        if (mimetype.equalsIgnoreCase("message")) {
                            // A non-null reply_column_id marks the message as a reply. Only the
                            // "message" mimetype is checked for one, so media rows never get a
                            // reply type.
                            String replyColumnId = cursor.getString(cursor.getColumnIndex("reply_column_id"));
                            if (replyColumnId != null) {
                                return getOwnReplyViewType();
                            }
                            return 1;
                        } else if (mimetype.equalsIgnoreCase("image")) {
                            return 3;
                        } else if (mimetype.equalsIgnoreCase("audio")) {
                            return 7;
                        } else if (mimetype.equalsIgnoreCase("video")) {
                            return 5;
                        } else if (mimetype.equalsIgnoreCase("file")) {
                            return 9;
                        } else if (mimetype.equalsIgnoreCase("contact")) {
                            return 11;
                        } else if (mimetype.equalsIgnoreCase("location")) {
                            return 13;
                        } else if (mimetype.equalsIgnoreCase("link")) {
                            return 15;
                        } else if (mimetype.equalsIgnoreCase("audiofile")) {
                            return 20;
                        } else if (mimetype.equalsIgnoreCase("video_message")) {
                            return 22;
                        }
                    } else {
                        if (mimetype.equalsIgnoreCase("message")) {
                            String replyColumnId = cursor.getString(cursor.getColumnIndex("reply_column_id"));
                            if (replyColumnId != null) {
                                return getRemoteReplyViewType();
                            }
                            return 2;
                        } else if (mimetype.equalsIgnoreCase("image")) {
                            return 4;
                        } else if (mimetype.equalsIgnoreCase("audio")) {
                            return 8;
                        } else if (mimetype.equalsIgnoreCase("video")) {
                            return 6;
                        } else if (mimetype.equalsIgnoreCase("file")) {
                            return 10;
                        } else if (mimetype.equalsIgnoreCase("contact")) {
                            return 12;
                        } else if (mimetype.equalsIgnoreCase("location")) {
                            return 14;
                        } else if (mimetype.equalsIgnoreCase("link")) {
                            return 16;
                        } else if (mimetype.equalsIgnoreCase("audiofile")) {
                            return 21;
                        } else if (mimetype.equalsIgnoreCase("mh")) {
                            return 44;
                        } else if (mimetype.equalsIgnoreCase("incoming call")) {
                            return 46;
                        } else if (mimetype.equalsIgnoreCase("outgoing call")) {
                            return 45;
                        } else if (mimetype.equalsIgnoreCase("video_message")) {
                            return 23;
                        }
                    }

                }
            }
        }
        return 0;
    }

    /**
     * Inflates the layout that belongs to the type number and passes the same number to
     * ChatViewHolder, which uses it to choose which views to look up. Type numbers with no case
     * here, 0 among them, and any exception during inflation end at the null return.
     */
    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            switch (viewType) {
                case 1:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_message, parent, false);
                    return new ChatViewHolder(view, 1);
                case 2:
                    View viewReceived = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_message, parent, false);
                    return new ChatViewHolder(viewReceived, 2);
                case 3:
                    View sendImage = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_image, parent, false);
                    return new ChatViewHolder(sendImage, 3);
                case 4:
                    View receivedImage = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_image, parent, false);
                    return new ChatViewHolder(receivedImage, 4);
                case 5:
                    View videoMessageSent = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_video, parent, false);
                    return new ChatViewHolder(videoMessageSent, 5);
                case 6:
                    View videoMessageReceived = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_video, parent, false);
                    return new ChatViewHolder(videoMessageReceived, 6);
                case 7:
                    View audioMessageSent = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_audio, parent, false);
                    return new ChatViewHolder(audioMessageSent, 7);
                case 8:
                    View audioMessage = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_audio, parent, false);
                    return new ChatViewHolder(audioMessage, 8);
                case 9:
                    View textFileSent = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_textfile, parent, false);
                    return new ChatViewHolder(textFileSent, 9);
                case 10:
                    View textFileReceived = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_txtfile, parent, false);
                    return new ChatViewHolder(textFileReceived, 10);
                case 11:
                    View localuserContact = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_contact, parent, false);
                    return new ChatViewHolder(localuserContact, 11);
                case 12:
                    View remoteUserContact = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_contact, parent, false);
                    return new ChatViewHolder(remoteUserContact, 12);
                case 13:
                    View localuserLocation = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_location, parent, false);
                    return new ChatViewHolder(localuserLocation, 13);
                case 14:
                    View remoteUserLocation = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_location, parent, false);
                    return new ChatViewHolder(remoteUserLocation, 14);
                case 15:
                    View linkPreviewSend = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_link_preview, parent, false);
                    return new ChatViewHolder(linkPreviewSend, 15);
                case 16:
                    View linkPreviewReceived = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_linkpreview, parent, false);
                    return new ChatViewHolder(linkPreviewReceived, 16);
                case 20:
                    View audioFileSent = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_audio_file, parent, false);
                    return new ChatViewHolder(audioFileSent, 20);
                case 21:
                    View audioFileReceived = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_audio_file, parent, false);
                    return new ChatViewHolder(audioFileReceived, 21);
                case 22:
                    View videoMessageSentN = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_videomessage, parent, false);
                    return new ChatViewHolder(videoMessageSentN, 22);
                case 23:
                    View videoMessageReceivedN = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_video_message, parent, false);
                    return new ChatViewHolder(videoMessageReceivedN, 23);
                case 25:
                    View textMessageReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_textmessage_reply, parent, false);
                    return new ChatViewHolder(textMessageReply, 25);
                case 26:
                    View textMessageRemoteReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_textmessage_reply, parent, false);
                    return new ChatViewHolder(textMessageRemoteReply, 26);
               case 27:
                   View ImageMessageReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_imagemessage_reply, parent, false);
                   return new ChatViewHolder(ImageMessageReply, 27);
                case 28:
                    View ImageMessageRemoteReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_image_reply, parent, false);
                    return new ChatViewHolder(ImageMessageRemoteReply, 28);
               case 29:
                   View VideoMessageReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_video_reply, parent, false);
                   return new ChatViewHolder(VideoMessageReply, 29);
                case 30:
                    View VideoMessageRemoteReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_video_reply, parent, false);
                   return new ChatViewHolder(VideoMessageRemoteReply, 30);
               case 31:
                   View AudioFileReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_audiomessage_reply, parent, false);
                       return new ChatViewHolder(AudioFileReply, 31);
                case 32:
                   View AudioFileRemoteReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_audiomessage_reply, parent, false);
                   return new ChatViewHolder(AudioFileRemoteReply, 32);
                case 33:
                    View FileMessageReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_textfile_reply, parent, false);
                    return new ChatViewHolder(FileMessageReply, 33);
                case 34:
                    View FileMessageRemoteReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_textfile_reply, parent, false);
                    return new ChatViewHolder(FileMessageRemoteReply, 34);
                case 35:
                    View ContactMessageReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_contactmessage_reply, parent, false);
                    return new ChatViewHolder(ContactMessageReply, 35);
                case 36:
                    View ContactMessageRemoteReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_contactmessage_reply, parent, false);
                    return new ChatViewHolder(ContactMessageRemoteReply, 36);
                case 37:
                    View LocationMessageReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatitem_localuser_location_reply, parent, false);
                    return new ChatViewHolder(LocationMessageReply, 37);
                case 38:
                    View LocationMessageRemoteReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_location_reply, parent, false);
                    return new ChatViewHolder(LocationMessageRemoteReply, 38);
                case 41:
                    View AudioFileMessageReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_localuser_audio_reply, parent, false);
                    return new ChatViewHolder(AudioFileMessageReply, 41);
                case 42:
                    View AudioFileMessageRemoteReply = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_remoteuser_audio_reply, parent, false);
                    return new ChatViewHolder(AudioFileMessageRemoteReply, 42);

                case 43:
                    View dateHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_date_header, parent, false);
                    return new ChatViewHolder(dateHeader, 43);

                case 44:
                    View misscall = LayoutInflater.from(parent.getContext()).inflate(R.layout.missed_call_in_chat_adapter, parent, false);
                    return new ChatViewHolder(misscall, 44);

                case 45:
                    View outgoingcall = LayoutInflater.from(parent.getContext()).inflate(R.layout.outgoing_call_in_chat_adapter, parent, false);
                    return new ChatViewHolder(outgoingcall, 45);

                case 46:
                    View incomingCall = LayoutInflater.from(parent.getContext()).inflate(R.layout.incoming_call_in_chat_adapter, parent, false);
                    return new ChatViewHolder(incomingCall, 46);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Upload controls for sent audio (7 for an audio message, 20 for an audio file) and sent files
     * (9). Audio rows keep the play button hidden until the state is "upload_success". A null or
     * unlisted state changes nothing.
     */
    public void bindUploadButtons(ChatViewHolder holder, Cursor cursor, int type) {
        String uploadState = cursor.getString(cursor.getColumnIndex("thumb_image"));
        Long id = cursor.getLong(cursor.getColumnIndex("id"));
        if (uploadState != null) {
            if (uploadState.equalsIgnoreCase("upload_progres")) {
                holder.retryImageButton.setVisibility(View.GONE);
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.progressWheel.spin();
                // Only the audio layouts have a play button. Type 9 holders leave playButton null,
                // so every visibility change on it is guarded by the type.
                if (type == 20 || type == 7) {
                    holder.playButton.setVisibility(View.INVISIBLE);
                }
            } else if (uploadState.equalsIgnoreCase("upload_failed")) {
                holder.retryImageButton.setVisibility(View.VISIBLE);
                holder.progressWheel.stopSpinning();
                holder.progressWheel.setVisibility(View.GONE);
                if (type == 20 || type == 7) {
                    holder.playButton.setVisibility(View.INVISIBLE);
                    // The retry routes by type: 20 to AudioUploadService, and 7 to
                    // AudioMessageUploadService.
                    holder.retryImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.retryImageButton.setVisibility(View.GONE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            holder.progressWheel.stopSpinning();
                            if (type == 20) {
                                AudioUploadService.startUploadFailed(context, id);
                            } else {
                                AudioMessageUploadService.startUploadFailed(context, id);
                            }
                        }
                    });
                } else if (type == 9) {
                    holder.retryImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.retryImageButton.setVisibility(View.INVISIBLE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            holder.progressWheel.stopSpinning();
                            FileUploadService.startUploadFailed(context, id);
                        }
                    });
                }
            } else if (uploadState.equalsIgnoreCase("upload_success")) {
                holder.retryImageButton.setVisibility(View.GONE);
                holder.progressWheel.stopSpinning();
                holder.progressWheel.setVisibility(View.GONE);
                if (type == 20 || type == 7) {
                    holder.playButton.setVisibility(View.VISIBLE);
                }
            } else if (uploadState.equalsIgnoreCase("copy_failed")) {
                holder.retryImageButton.setVisibility(View.VISIBLE);
                holder.progressWheel.stopSpinning();
                holder.progressWheel.setVisibility(View.GONE);
                if (type == 20 || type == 7) {
                    holder.playButton.setVisibility(View.INVISIBLE);
                }
                holder.retryImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(context, "Error in Media file", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


    /**
     * Fills a holder according to the type it was created with, not by reading the row's mimetype
     * again. Columns are read from the cursor as the caller left it. bindAvatarForPosition
     * restores the row after peeking back, and bindTimeStamp seeks pos again, so reads after
     * either call still see this row.
     */
    @Override
    public void bindViewHolder(ChatViewHolder holder, Cursor cursor, int pos) {
        if (cursor != null) {
            switch (holder.viewType) {
                case 1:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    break;
                case 2:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    // Received rows show the avatar only on the first row of a run from the other
                    // party; see bindAvatarForPosition.
                    bindAvatarForPosition(holder, pos);
                    break;
                case 3:
                    bindSelectedState(holder, cursor);
                    bindTimeStamp(holder, cursor, pos);
                    // For a sent image, media_url is a local path. A missing file gets the
                    // placeholder instead of an empty preview.
                    String imagePath = cursor.getString(cursor.getColumnIndex("media_url"));
                    bindImageUploadState(holder, 3, cursor);
                    if (fileExists(imagePath)) {
                        Uri uri = Uri.fromFile(new File(imagePath));
                        holder.imagePreview.setImageURI(uri);
                    } else {
                        showFilePlaceholder(holder);
                    }
                    bindDeliveryStatus(holder, cursor);
                    break;
                case 4:
                    bindSelectedState(holder, cursor);
                    // Received media branches on the download state in thumb_image. A storage
                    // shortage gets bindDownloadButtons and a missing permission gets
                    // bindMediaButtons. "downloaded" shows the file. "file_error" and any unlisted
                    // state leave the holder as it was last bound.
                    String imageDownloadState = cursor.getString(cursor.getColumnIndex("thumb_image"));
                    String mediaPath = cursor.getString(cursor.getColumnIndex("media_url"));
                    if (imageDownloadState.equals("insufficient_storage_failed")) {
                        bindDownloadButtons(holder, cursor, 4);
                    } else if (imageDownloadState.equals("file_error")) {
                    } else if (imageDownloadState.equals("storage_permission_failed")) {
                        bindMediaButtons(holder, cursor, 4);
                    } else if (imageDownloadState.equals("downloaded")) {
                        holder.progressWheel.stopSpinning();
                        holder.progressWheel.setVisibility(View.GONE);
                        holder.retryButton.setVisibility(View.GONE);
                        bindTimeStamp(holder, cursor, pos);
                        bindAvatarForPosition(holder, pos);
                        // An existing file is shown directly; otherwise the file placeholder is
                        // used.
                        File file = new File(mediaPath);
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            holder.imagePreview.setImageURI(uri);
                        } else {
                            showFilePlaceholder(holder);
                        }
                    }
                    break;
                case 5:
                    bindSelectedState(holder, cursor);
                    // Upload state is bound before the thumbnail, so the controls reflect
                    // thumb_image even when no thumbnail file is found.
                    bindUploadState(holder, cursor, 5);
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    // The thumbnail comes from glpath, falling back to media_url; see
                    // loadMediaThumbnail.
                    loadMediaThumbnail(holder, cursor);
                    break;
                case 6:
                    bindSelectedState(holder, cursor);
                    String mediaPath2 = cursor.getString(cursor.getColumnIndex("media_url"));
                    String videoDownloadState = cursor.getString(cursor.getColumnIndex("thumb_image"));
                    if (videoDownloadState.equals("insufficient_storage_failed")) {
                        bindDownloadButtons(holder, cursor, 6);
                    } else if (videoDownloadState.equals("file_error")) {
                    } else if (videoDownloadState.equals("storage_permission_failed")) {
                        bindMediaButtons(holder, cursor, 6);
                    } else if (videoDownloadState.equals("downloaded")) {
                        holder.progressWheel.stopSpinning();
                        holder.progressWheel.setVisibility(View.GONE);
                        holder.retryButton.setVisibility(View.GONE);
                        // Once downloaded, a received video shows its play button; taps go to
                        // chatListener.onVideoClick.
                        holder.playButton.setVisibility(View.VISIBLE);
                        bindAvatarForPosition(holder, pos);
                        if (fileExists(mediaPath2)) {
                            Uri uri = Uri.fromFile(new File(mediaPath2));
                            com.bumptech.glide.Glide.with(context).load(uri).into(holder.imagePreview);
                        } else {
                            showFilePlaceholder(holder);
                        }
                    }
                    bindTimeStamp(holder, cursor, pos);
                    break;
                case 7:
                    bindSelectedState(holder, cursor);
                    String audioPath = cursor.getString(cursor.getColumnIndex("media_url"));
                    bindUploadButtons(holder, cursor, 7);
                    // A sent audio row with no path shows 00:00 and gets no playback source.
                    if (audioPath != null) {
                        Uri uri = Uri.parse(audioPath);
                        // Duration is read from the file only when it exists. Otherwise the text
                        // keeps what the layout or an earlier bind left there.
                        if (fileExists(audioPath)) {
                            holder.durationText.setText(formatAudioDuration(audioPath));
                        }
                        // Records this row's position against the control view before giving it a
                        // source, so a playback start can be traced back to this row.
                        preparePlayback(holder.audioPlayer, uri, pos);
                    } else {
                        holder.durationText.setText("00:00");
                    }
                    // If this row is the one playing, the recycled control view gets the shared
                    // player, so its progress shows again after scrolling.
                    if (isCurrentPlayingPosition(pos)) {
                        Log.d(logTag, "showAudioView isCurrentViewActive");
                        holder.audioPlayer.setPlayer(getAudioController().getPlayer());
                    }
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    break;
                case 8:
                    bindSelectedState(holder, cursor);
                    String audioDownloadState = cursor.getString(cursor.getColumnIndex("thumb_image"));
                    String mediaPath3 = cursor.getString(cursor.getColumnIndex("media_url"));
                    if (audioDownloadState.equals("insufficient_storage_failed")) {
                        bindDownloadButtons(holder, cursor, 8);
                    } else if (audioDownloadState.equals("file_error")) {
                    } else if (audioDownloadState.equals("storage_permission_failed")) {
                        bindMediaButtons(holder, cursor, 8);
                    } else if (audioDownloadState.equals("downloaded")) {
                        holder.progressWheel.stopSpinning();
                        holder.progressWheel.setVisibility(View.GONE);
                        holder.retryImageButton.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.VISIBLE);
                        Uri uri = Uri.parse(mediaPath3);

                        // For downloaded audio the duration is read with no existence check. An
                        // unreadable file still gives 00:00 through formatAudioDuration's catch.
                        holder.durationText.setText(formatAudioDuration(mediaPath3));
                        preparePlayback(holder.audioPlayer, uri, pos);
                        if (isCurrentPlayingPosition(pos)) {
                            Log.d(logTag, "showAudioView isCurrentViewActive");
                            holder.audioPlayer.setPlayer(getAudioController().getPlayer());
                        }
                        bindTimeStamp(holder, cursor, pos);
                        bindAvatarForPosition(holder, pos);
                    }
                    break;
                case 9:
                    bindSelectedState(holder, cursor);
                    Log.e(logTag, "RecyclerAdapter Camera!");
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    cursor.getString(cursor.getColumnIndex("media_url"));
                    // Sent files show the name of the local copy at glpath. The icon comes from
                    // FileInfo's type for that same file.
                    String finalFilePath = cursor.getString(cursor.getColumnIndex("glpath"));
                    bindUploadButtons(holder, cursor, 9);
                    File file = new File(finalFilePath);
                    FileInfo info = new FileInfo(file);
                    setDocumentIcon(info.getType(), holder);
                    holder.messageText.setText(file.getName());
                    break;
                case 10:
                    bindSelectedState(holder, cursor);
                    String mediaPath5 = cursor.getString(cursor.getColumnIndex("media_url"));
                    String fileDownloadState = cursor.getString(cursor.getColumnIndex("thumb_image"));
                    // Received files take their icon from media_url in every handled state. The
                    // name is filled in only once the state is "downloaded".
                    File fileRecieved = new File(mediaPath5);
                    FileInfo infoRecieved = new FileInfo(fileRecieved);
                    if (fileDownloadState.equals("insufficient_storage_failed")) {
                        bindDownloadButtons(holder, cursor, 10);
                        setDocumentIcon(infoRecieved.getType(), holder);
                    } else if (fileDownloadState.equals("file_error")) {
                    } else if (fileDownloadState.equals("storage_permission_failed")) {
                        bindMediaButtons(holder, cursor, 10);
                        setDocumentIcon(infoRecieved.getType(), holder);
                    } else if (fileDownloadState.equals("downloaded")) {
                        holder.progressWheel.stopSpinning();
                        holder.progressWheel.setVisibility(View.GONE);
                        holder.retryImageButton.setVisibility(View.GONE);
                        bindTimeStamp(holder, cursor, pos);
                        bindAvatarForPosition(holder, pos);
                        setDocumentIcon(infoRecieved.getType(), holder);
                        holder.messageText.setText(fileRecieved.getName());
                    }
                    bindTimeStamp(holder, cursor, pos);
                    break;
                case 11:
                    bindSelectedState(holder, cursor);
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    try {
                        // The message column holds contact JSON. If phonearray is missing,
                        // parseFirstPhoneNumber throws JSONException, which is caught here. The
                        // name is then already set, while the number text keeps its previous
                        // value.
                        String firstName = parseContactName(cursor.getString(cursor.getColumnIndex("message")));
                        holder.messageText.setText(firstName);
                        String phoneNo = parseFirstPhoneNumber(cursor.getString(cursor.getColumnIndex("message")));
                        holder.contactNumberText.setText(phoneNo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 12:
                    bindSelectedState(holder, cursor);
                    bindTimeStamp(holder, cursor, pos);
                    bindAvatarForPosition(holder, pos);
                    try {
                        String firstName = cursor.getString(cursor.getColumnIndex("message"));
                        String firstName1 = parseContactName(firstName);
                        holder.messageText.setText(firstName1);
                        String phoneNo = parseFirstPhoneNumber(cursor.getString(cursor.getColumnIndex("message")));
                        holder.contactNumberText.setText(phoneNo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13: {
                    Log.e(logTag, "RecyclerAdapter Camera!");
                    bindSelectedState(holder, cursor);
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    // For an input such as "lat/lng: (12.5,77.6)", splitting on ':' gives "
                    // (12.5,77.6)" and splitting that on ',' gives " (12.5" and "77.6)". Dropping
                    // the first two characters of one and the last character of the other leaves
                    // 12.5 and 77.6.
                    String[] latLong = cursor.getString(cursor.getColumnIndex("message")).split(":")[1].split(",");
                    double latitude = Double.parseDouble(latLong[0].substring(2));
                    double longitude = Double.parseDouble(latLong[1].substring(0, latLong[1].length() - 1));
                    // Asks the Static Maps service for a 600x350 image at zoom 15, centered on the
                    // point with one red marker there. %7C is the URL-encoded '|' that separates
                    // the marker style from its location.
                    String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=15&size=600x350&markers=color:red%7C" + latitude + "," + longitude;
                    // the API key is appended after logging so it never reaches the log
                    Log.e(logTag, "" + mapUrl);
                    mapUrl = mapUrl + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY";
                    // Glide loads the map image from the network straight into the location
                    // preview.
                    com.bumptech.glide.Glide.with(context).load(mapUrl).into(holder.mediaPreview);
                    break;
                }
                case 14: {
                    bindSelectedState(holder, cursor);
                    // Same location parsing as case 13. A message without ':' or ',' throws here,
                    // with nothing to catch it.
                    String[] latLong = cursor.getString(cursor.getColumnIndex("message")).split(":")[1].split(",");
                    bindAvatarForPosition(holder, pos);
                    double latitude = Double.parseDouble(latLong[0].substring(2));
                    double longitude = Double.parseDouble(latLong[1].substring(0, latLong[1].length() - 1));
                    String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=15&size=600x350&markers=color:red%7C" + latitude + "," + longitude;
                    Log.e(logTag, "" + mapUrl);
                    mapUrl = mapUrl + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY";
                    com.bumptech.glide.Glide.with(context).load(mapUrl).into(holder.mediaPreview);
                    bindTimeStamp(holder, cursor, pos);
                    break;
                }

                // Link rows have three states, told apart by link_title and link_desp. Both null
                // means no preview has been fetched yet. Both empty means no preview is available.
                // Any other pair is a stored preview.
                case 15: {
                    this.cursor.getPosition();
                    String message = cursor.getString(cursor.getColumnIndex("message"));
                    String title = cursor.getString(cursor.getColumnIndex("link_title"));
                    String desription = cursor.getString(cursor.getColumnIndex("link_desp"));
                    String mediaUrl = cursor.getString(cursor.getColumnIndex("media_name"));
                    final Long id = cursor.getLong(cursor.getColumnIndex("id"));

                    bindSelectedCheck(holder, cursor);
                    if (title == null && desription == null) {
                        String httpMessage;
                        if (!message.startsWith("http://") && !message.startsWith("https://")) {
                            httpMessage = "http://" + message;
                        } else {
                            httpMessage = message;
                        }
                        if (Patterns.WEB_URL.matcher(httpMessage).matches()) {
                            // When offline, the row is marked as having no preview by writing
                            // empty title and description. Once the cursor reflects that, binds
                            // show plain text and no longer try to crawl.
                            if (isNetworkConnected()) {
                                try {
                                    // The crawl result goes to LinkCrawlCallback, which gets the
                                    // adapter, holder, raw message, cursor, position and row id.
                                    LinkCrawlCallback crawlCallback = new LinkCrawlCallback(this, holder, message, cursor, pos, id);
                                    holder.linkPreviewLoader.makePreview(crawlCallback, httpMessage);
                                } catch (Exception e) {
                                    // Any exception from starting the crawl is only logged, and
                                    // the holder keeps its previous layout state.
                                    Log.e("Link preview", e.getMessage());
                                }
                            } else {
                                clearLinkPreview(id);
                            }
                        } else {
                            holder.successLayout.setVisibility(View.GONE);
                            holder.failedLayout.setVisibility(View.VISIBLE);
                            holder.messageText.setText(message);
                            bindTimeStamp(holder, cursor, pos);
                            bindDeliveryStatus(holder, cursor);
                        }
                    } else if (title.equals("") && desription.equals("")) {
                        holder.successLayout.setVisibility(View.GONE);
                        holder.failedLayout.setVisibility(View.VISIBLE);
                        holder.messageText.setText(message);
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.statusImage.setVisibility(View.VISIBLE);
                        bindTimeStamp(holder, cursor, pos);
                        bindDeliveryStatus(holder, cursor);
                    } else {
                        holder.failedLayout.setVisibility(View.GONE);
                        holder.successLayout.setVisibility(View.VISIBLE);
                        // The success layout has its own time and status views (timeText1,
                        // statusImage1), filled by bindTimeStampText and bindMessageStatus instead
                        // of the plain ones.
                        bindTimeStampText(holder, cursor);
                        bindMessageStatus(holder, cursor);
                        String url;
                        if (!message.startsWith("http://") && !message.startsWith("https://")) {
                            url = "http://" + message;
                        } else {
                            url = message;
                        }
                        // Tapping the preview opens the URL with ACTION_VIEW, using the same
                        // scheme rule as above.
                        holder.linkInfoLayout.setOnClickListener(view -> {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(i);
                        });
                        // loadImage hides the image for a null url and shows it for a non-empty
                        // one. An empty string changes nothing.
                        if (mediaUrl != null) {
                            holder.loadImage(mediaUrl, holder.linkImage, context);
                        } else {
                            holder.loadImage(mediaUrl, holder.linkImage, context);
                        }
                        // An empty description is made INVISIBLE rather than GONE, so the card
                        // keeps the same height.
                        if (desription.equalsIgnoreCase("")) {
                            holder.descriptionText.setVisibility(View.INVISIBLE);
                        } else {
                            holder.descriptionText.setVisibility(View.VISIBLE);
                        }
                        holder.linkTitleText.setText(title);
                        holder.urlText.setText(url);
                        holder.descriptionText.setText(desription);
                    }
                    break;
                }
                case 16: {
                    // Received links mark selection through backgroundContainer, as case 15 does,
                    // because these layouts don't set backgroundLayout.
                    bindSelectedCheck(holder, cursor);
                    String message2 = cursor.getString(cursor.getColumnIndex("message"));
                    String title2 = cursor.getString(cursor.getColumnIndex("link_title"));
                    String desription2 = cursor.getString(cursor.getColumnIndex("link_desp"));
                    String mediaUrl2 = cursor.getString(cursor.getColumnIndex("media_name"));
                    final Long id2 = cursor.getLong(cursor.getColumnIndex("id"));
                    // The avatar is bound before any branch, so it appears even while the preview
                    // is still being crawled.
                    bindAvatarForPosition(holder, pos);
                    if (title2 == null && desription2 == null) {
                        String httpMessage;
                        if (!message2.startsWith("http://") && !message2.startsWith("https://")) {
                            httpMessage = "http://" + message2;
                        } else {
                            httpMessage = message2;
                        }
                        if (Patterns.WEB_URL.matcher(httpMessage).matches()) {
                            if (isNetworkConnected()) {
                                try {
                                    // The rest of the
                                    // flow matches case 15, except no delivery status is shown.
                                    LinkCrawlCallback crawlCallback = new LinkCrawlCallback(this, holder, message2, cursor, pos, id2);
                                    holder.linkPreviewLoader.makePreview(crawlCallback, httpMessage);
                                } catch (Exception e) {
                                    Log.e("Link preview", e.getMessage());
                                }
                            } else {
                                clearLinkPreview(id2);
                            }
                        } else {
                            holder.successLayout.setVisibility(View.GONE);
                            holder.failedLayout.setVisibility(View.VISIBLE);
                            holder.messageText.setText(message2);
                            bindTimeStamp(holder, cursor, pos);
                        }
                    } else if (title2.equals("") && desription2.equals("")) {
                        holder.successLayout.setVisibility(View.GONE);
                        holder.failedLayout.setVisibility(View.VISIBLE);
                        holder.messageText.setText(message2);
                        holder.timeText.setVisibility(View.VISIBLE);
                        bindTimeStamp(holder, cursor, pos);
                    } else {
                        holder.failedLayout.setVisibility(View.GONE);
                        holder.successLayout.setVisibility(View.VISIBLE);
                        bindTimeStampText(holder, cursor);
                        String url;
                        if (!message2.startsWith("http://") && !message2.startsWith("https://")) {
                            url = "http://" + message2;
                        } else {
                            url = message2;
                        }
                        holder.linkInfoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                context.startActivity(i);
                            }
                        });
                        holder.loadImage(mediaUrl2, holder.linkImage, context);
                        if (desription2.equalsIgnoreCase("")) {
                            holder.descriptionText.setVisibility(View.INVISIBLE);
                        } else {
                            holder.descriptionText.setVisibility(View.VISIBLE);
                        }
                        holder.linkTitleText.setText(title2);
                        holder.urlText.setText(url);
                        holder.descriptionText.setText(desription2);
                    }
                    break;
                }

                case 20:
                    bindSelectedState(holder, cursor);
                    // The path is kept on the holder. Uri.parse throws on null, so sent audio
                    // files need a media_url.
                    holder.audioUrl = cursor.getString(cursor.getColumnIndex("media_url"));
                    bindUploadButtons(holder, cursor, 20);
                    Uri uri = Uri.parse(holder.audioUrl);
                    // The size comes from File.length, which is 0 for a missing file, so a missing
                    // file shows a zero size rather than failing.
                    holder.audioSizeText.setText(getFileSizeText(holder.audioUrl));
                    holder.durationText.setText(formatAudioDuration(holder.audioUrl));
                    QBPlaybackControlView playView = holder.audioPlayer;
                    preparePlayback(playView, uri, pos);
                    if (isCurrentPlayingPosition(pos)) {
                        Log.d(logTag, "showAudioView isCurrentViewActive");
                        playView.setPlayer(getAudioController().getPlayer());
                    }
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    break;
                case 21:
                    bindSelectedState(holder, cursor);
                    String audioFileDownloadState = cursor.getString(cursor.getColumnIndex("thumb_image"));
                    String mediaPath10 = cursor.getString(cursor.getColumnIndex("media_url"));
                    if (audioFileDownloadState.equals("insufficient_storage_failed")) {
                        bindDownloadButtons(holder, cursor, 21);
                    } else if (audioFileDownloadState.equals("file_error")) {
                    } else if (audioFileDownloadState.equals("storage_permission_failed")) {
                        bindMediaButtons(holder, cursor, 21);
                    } else if (audioFileDownloadState.equals("downloaded")) {
                        holder.progressWheel.stopSpinning();
                        holder.progressWheel.setVisibility(View.GONE);
                        holder.retryImageButton.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.VISIBLE);
                        Uri uri1 = Uri.parse(mediaPath10);
                        holder.audioSizeText.setText(getFileSizeText(mediaPath10));
                        holder.durationText.setText(formatAudioDuration(mediaPath10));
                        QBPlaybackControlView playView1 = holder.audioPlayer;
                        preparePlayback(playView1, uri1, pos);
                        if (isCurrentPlayingPosition(pos)) {
                            Log.d(logTag, "showAudioView isCurrentViewActive");
                            playView1.setPlayer(getAudioController().getPlayer());
                        }
                    }

                    bindTimeStamp(holder, cursor, pos);
                    break;
                case 22:
                    bindSelectedState(holder, cursor);
                    // Video messages (22) use the same upload flow as videos. bindUploadState
                    // picks the video message service by this type number.
                    bindUploadState(holder, cursor, 22);
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    // For type 22 the thumbnail goes to mediaPreview, because the row's mimetype
                    // is not "video"; type 22 holders have no imagePreview.
                    loadMediaThumbnail(holder, cursor);
                    break;
                case 23:
                    bindSelectedState(holder, cursor);
                    String mediaPath3N = cursor.getString(cursor.getColumnIndex("media_url"));
                    String videoMessageDownloadState = cursor.getString(cursor.getColumnIndex("thumb_image"));
                    if (videoMessageDownloadState.equals("insufficient_storage_failed")) {
                        bindDownloadButtons(holder, cursor, 23);
                    } else if (videoMessageDownloadState.equals("file_error")) {
                    } else if (videoMessageDownloadState.equals("storage_permission_failed")) {
                        bindMediaButtons(holder, cursor, 23);
                    } else if (videoMessageDownloadState.equals("downloaded")) {
                        holder.progressWheel.stopSpinning();
                        holder.progressWheel.setVisibility(View.GONE);
                        holder.retryButton.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.VISIBLE);
                        bindAvatarForPosition(holder, pos);
                        if (fileExists(mediaPath3N)) {
                            Uri uri1 = Uri.fromFile(new File(mediaPath3N));
                            // Received video messages draw into mediaPreview, the only preview
                            // view their layout sets.
                            com.bumptech.glide.Glide.with(context).load(uri1).into(holder.mediaPreview);
                        } else {
                            showFilePlaceholder(holder);
                        }
                    }
                    bindTimeStamp(holder, cursor, pos);
                    break;


                case 25:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    // Names the author of the quoted message: the string for "you" when it is the
                    // own account, otherwise the chat's display name.
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    holder.replyMessageText.setText(cursor.getString(cursor.getColumnIndex("reply_message")));
                    break;
                case 26:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    holder.replyMessageText.setText(cursor.getString(cursor.getColumnIndex("reply_message")));
                    bindAvatarForPosition(holder, pos);
                    break;

                case 27:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    String replyMEDIAurl = cursor.getString(cursor.getColumnIndex("reply_media_url"));
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    // The reply thumbnail loads directly from the quoted local path. A null path
                    // leaves the thumbnail as it was last bound.
                    if (replyMEDIAurl != null) {
                        holder.replyThumbnail.setImageURI(Uri.fromFile((new File(replyMEDIAurl))));
                    }
                    break;
                case 28:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    String replyRemoteMEDIAurl = cursor.getString(cursor.getColumnIndex("reply_media_url"));
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    if (replyRemoteMEDIAurl != null) {
                        holder.replyThumbnail.setImageURI(Uri.fromFile((new File(replyRemoteMEDIAurl))));
                    }
                    bindAvatarForPosition(holder, pos);
                    break;
                case 29:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    String replyImagURL = cursor.getString(cursor.getColumnIndex("reply_media_url"));
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    if (replyImagURL != null) {
                        holder.replyThumbnail.setImageURI(Uri.fromFile((new File(replyImagURL))));
                    }
                    break;
                case 30:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    String replyImageurl = cursor.getString(cursor.getColumnIndex("reply_media_url"));
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    if (replyImageurl != null) {
                        holder.replyThumbnail.setImageURI(Uri.fromFile((new File(replyImageurl))));
                    }
                    bindAvatarForPosition(holder, pos);
                    break;
                case 31:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    // Shows the quoted audio's length in parentheses, for example "( 00:00 )" when
                    // its file can't be read.
                    holder.fileDurationText.setText("( " + formatAudioDuration(cursor.getString(cursor.getColumnIndex("reply_media_url"))) + " )");
                    break;
                case 32:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    holder.fileDurationText.setText("( " + formatAudioDuration(cursor.getString(cursor.getColumnIndex("reply_media_url"))) + " )");
                    bindAvatarForPosition(holder, pos);
                    break;
                case 33:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    // The quoted file name comes from the local copy (reply_glpath) when this row
                    // was sent by the own account, otherwise from reply_media_url. A null
                    // reply_glpath leaves the name unchanged.
                    if (cursor.getString(cursor.getColumnIndex("sender_id")).equalsIgnoreCase(AppPreferences.getInstance().getOwnJid())) {
                        String uri1 = cursor.getString(cursor.getColumnIndex("reply_glpath"));
                        if (uri1 != null) {
                            holder.replyFileName.setText(new File(uri1).getName());
                        }
                    } else {
                        String mediaUrl = cursor.getString(cursor.getColumnIndex("reply_media_url"));
                        holder.replyFileName.setText(new File(mediaUrl).getName());
                    }
                    break;
                case 34:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    if (cursor.getString(cursor.getColumnIndex("sender_id")).equalsIgnoreCase(AppPreferences.getInstance().getOwnJid())) {
                        String mediaUrl = cursor.getString(cursor.getColumnIndex("reply_glpath"));
                        if (mediaUrl != null) {
                            holder.replyFileName.setText(new File(mediaUrl).getName());
                        }
                    } else {
                        String mediaUrl = cursor.getString(cursor.getColumnIndex("reply_media_url"));
                        holder.replyFileName.setText(new File(mediaUrl).getName());
                    }
                    bindAvatarForPosition(holder, pos);
                    break;
                case 35:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    try {
                        // Only the quoted contact's name is shown. JSON without conname gives
                        // null, which shows as empty text.
                        String replyContactName = parseContactName(cursor.getString(cursor.getColumnIndex("reply_message")));
                        holder.replyContactName.setText(replyContactName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 36:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    try {
                        String replyMessage = cursor.getString(cursor.getColumnIndex("reply_message"));
                        String replyName = parseContactName(replyMessage);
                        holder.replyContactName.setText(replyName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bindAvatarForPosition(holder, pos);
                    break;
                case 37:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    // The quoted location text is turned into a static map URL by
                    // buildStaticMapUrl and loaded as the reply thumbnail.
                    com.bumptech.glide.Glide.with(context).load(buildStaticMapUrl(cursor.getString(cursor.getColumnIndex("reply_message")))).into(holder.replyThumbnail);
                    break;
                case 38:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    com.bumptech.glide.Glide.with(context).load(buildStaticMapUrl(cursor.getString(cursor.getColumnIndex("reply_message")))).into(holder.replyThumbnail);
                    bindAvatarForPosition(holder, pos);
                    break;

                case 41:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindDeliveryStatus(holder, cursor);
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    holder.fileDurationText.setText("( " + formatAudioDuration(cursor.getString(cursor.getColumnIndex("reply_media_url"))) + " )");
                    break;
                case 42:
                    bindSelectedState(holder, cursor);
                    holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
                    bindTimeStamp(holder, cursor, pos);
                    bindSenderName(cursor.getString(cursor.getColumnIndex("reply_sender_id")), holder);
                    holder.fileDurationText.setText("( " + formatAudioDuration(cursor.getString(cursor.getColumnIndex("reply_media_url"))) + " )");
                    bindAvatarForPosition(holder, pos);
                    break;

                case 43:
                    // Date header rows show their date_stamp, or "Today" when it matches the
                    // current date; see bindDateHeader.
                    bindDateHeader(holder, cursor.getString(cursor.getColumnIndex("date_stamp")));
                    break;

                case 44:
                    // The three call types share two text views: the time goes in one and the
                    // date, in parentheses, in the other.
                    String timeMISS = cursor.getString(cursor.getColumnIndex("time_stamp"));
                    String dateMISS = cursor.getString(cursor.getColumnIndex("date_stamp"));
                    holder.missedCallText.setText(timeMISS);
                    holder.missedCallDateText.setText("(" + dateMISS + ")");
                    break;
                case 45:
                    String timeOUT = cursor.getString(cursor.getColumnIndex("time_stamp"));
                    String dateOUT = cursor.getString(cursor.getColumnIndex("date_stamp"));
                    holder.missedCallText.setText(timeOUT);
                    holder.missedCallDateText.setText("(" + dateOUT + ")");
                    break;
                case 46:
                    String timeIN = cursor.getString(cursor.getColumnIndex("time_stamp"));
                    String dateIN = cursor.getString(cursor.getColumnIndex("date_stamp"));
                    holder.missedCallText.setText(timeIN);
                    holder.missedCallDateText.setText("(" + dateIN + ")");
                    break;

            }
        }
    }


    /**
     * INVISIBLE keeps the avatar's space in the layout, unlike GONE, so bubbles in a run from the
     * other party stay aligned with the first one.
     */
    public void hideProfilePic(ChatViewHolder holder) {
        holder.profileImage.setVisibility(View.INVISIBLE);
    }

    /**
     * A null sender id leaves the name view unchanged. Ids are compared case-insensitively with
     * the own account id.
     */
    private void bindSenderName(String senderId, ChatViewHolder holder) {

        if (senderId != null)
            if (senderId.equalsIgnoreCase(AppPreferences.getInstance().getOwnJid())) {
                holder.displayNameText.setText(context.getString(R.string.you));
            } else {
                if (remoteDisplayName != null) {
                    holder.displayNameText.setText(remoteDisplayName);
                } else {
                    holder.displayNameText.setText(IdFormatter.formatIdentifier(senderId));
                }
            }
    }

    /**
     * Holds the views of one row layout. The constructor looks up only the views of its type's
     * layout, so every other field stays null, and bind code must use only the fields its type
     * sets. Click listeners pass getAdapterPosition at tap time, which is RecyclerView.NO_POSITION
     * (-1) while a layout change is pending.
     */
    public static class ChatViewHolder
            extends BaseViewHolder {
        String linkDescription;
        String linkTitle;
        String linkUrl;
        String mediaType;
        String canonicalUrl;
        int layoutState;
        Bitmap[] thumbnails;
        Bitmap thumbnail;
        int itemIndex;
        ImageView profileImage;
        public ImageView statusImage;
        public TextView positionText;
        ImageView imagePreview;
        public QBPlaybackControlView audioPlayer;
        public TextView durationText;
        private ImageView fileIcon;
        public TextView timeText;
        public EmojiconTextView messageText;
        public ProgressWheel progressWheel;
        public ImageView playButton;
        public CircleImageView forwardButton;
        private ImageView shareButton;
        public TextView timeText1;
        public ImageView statusImage1;
        public Button retryButton;
        public TextView contactNumberText;
        public ConstraintLayout cardLayout;
        private LinearLayout backgroundContainer;
        public ImageButton retryImageButton;
        public SeekBar seekBar;
        /**
         * Set when a type 20 row is bound; no other type writes it.
         */
        private String audioUrl;
        public TextView audioSizeText;
        ImageView mediaPreview;
        public ImageView linkImage;
        public TextView linkTitleText;
        public View backgroundLayout;
        public TextView urlText;
        TextView missedCallText;
        public TextView descriptionText;
        public LinearLayout linkInfoLayout, successLayout, failedLayout;
        /**
         * One crawler per link holder, created only for types 15 and 16.
         */
        TextCrawler linkPreviewLoader;
        /**
         * Fixed at construction; bindViewHolder switches on it to decide which fields to fill.
         */
        private int viewType;
        ImageView replyThumbnail;
        EmojiconTextView replyMessageText;
        TextView headerDateText, missedCallDateText;
        ConstraintLayout replyLayout;
        TextView replyContactName;
        TextView replyFileName;
        TextView displayNameText;
        TextView fileDurationText;


        /**
         * type must match the layout inflated for it. With another layout the lookups return null
         * or a cast fails.
         */
        public ChatViewHolder(View viewHolder, int type) {
            super(viewHolder);
            viewType = type;
            switch (type) {
                case 1:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = (ImageView) viewHolder.findViewById(R.id.chat_status);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    CardView cardView = (CardView) viewHolder.findViewById(R.id.constraintLayout_parent);

                    break;
                case 2:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    CardView cardView1 = (CardView) viewHolder.findViewById(R.id.constraintLayout_parent);
                    break;
                case 3:
                    imagePreview = (ImageView) viewHolder.findViewById(R.id.chat_img_preview);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = (ImageView) viewHolder.findViewById(R.id.chat_status);
                    shareButton = (ImageView) viewHolder.findViewById(R.id.localuser_imgshare);
                    progressWheel = (ProgressWheel) viewHolder.findViewById(R.id.error_progress_wheel);
                    retryButton = (Button) viewHolder.findViewById(R.id.error_btn_retry);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    CardView cardView2 = (CardView) viewHolder.findViewById(R.id.card);
                    // Image and share taps report only the position; ChatListener decides what to
                    // open or share.
                    imagePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onImageClick(getAdapterPosition());
                        }
                    });
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onShareImageClick(getAdapterPosition());
                        }
                    });
                    break;
                case 4:
                    imagePreview = (ImageView) viewHolder.findViewById(R.id.chat_img_preview);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    shareButton = (ImageView) viewHolder.findViewById(R.id.fab_forward);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    progressWheel = (ProgressWheel) viewHolder.findViewById(R.id.error_progress_wheel);
                    retryButton = (Button) viewHolder.findViewById(R.id.error_btn_retry);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    CardView cardView3 = (CardView) viewHolder.findViewById(R.id.card);
                    imagePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onImageClick(getAdapterPosition());
                        }
                    });
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onShareImageClick(getAdapterPosition());
                        }
                    });
                    break;
                case 5:
                    imagePreview = (ImageView) viewHolder.findViewById(R.id.chat_img_preview);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = (ImageView) viewHolder.findViewById(R.id.chat_status);
                    playButton = (ImageView) viewHolder.findViewById(R.id.imgplayvideo);
                    forwardButton = (CircleImageView) viewHolder.findViewById(R.id.fab_forward);
                    progressWheel = (ProgressWheel) viewHolder.findViewById(R.id.error_progress_wheel);
                    retryButton = (Button) viewHolder.findViewById(R.id.error_btn_retry);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onVideoClick(getAdapterPosition());
                        }
                    });
                    forwardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onShareVideoClick(getAdapterPosition());
                        }
                    });
                    break;
                case 6:
                    imagePreview = (ImageView) viewHolder.findViewById(R.id.chat_img_preview);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    playButton = (ImageView) viewHolder.findViewById(R.id.imgplayvideo);
                    forwardButton = (CircleImageView) viewHolder.findViewById(R.id.fab_forward);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    progressWheel = (ProgressWheel) viewHolder.findViewById(R.id.error_progress_wheel);
                    retryButton = (Button) viewHolder.findViewById(R.id.error_btn_retry);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onVideoClick(getAdapterPosition());
                        }
                    });
                    forwardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onShareVideoClick(getAdapterPosition());
                        }
                    });
                    break;
                case 7:
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = (ImageView) viewHolder.findViewById(R.id.img_messsage_status);
                    audioPlayer = (QBPlaybackControlView) viewHolder.findViewById(R.id.msg_audio_attach);
                    durationText = (TextView) viewHolder.findViewById(R.id.msg_attach_duration);
                    playButton = (ImageView) viewHolder.findViewById(R.id.icon_play_pause);
                    progressWheel = (ProgressWheel) viewHolder.findViewById(R.id.error_progress_wheel);
                    retryImageButton = (ImageButton) viewHolder.findViewById(R.id.error_btn_retry);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    Group error_group = (Group) viewHolder.findViewById(R.id.error_group);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);

                    break;
                case 8:
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    playButton = (ImageView) viewHolder.findViewById(R.id.icon_play_pause);
                    audioPlayer = (QBPlaybackControlView) viewHolder.findViewById(R.id.msg_audio_attach);
                    durationText = (TextView) viewHolder.findViewById(R.id.msg_attach_duration);
                    // Received audio recolors its text and seek bar to black in code, using the
                    // application's resources. MULTIPLY tints over the drawables' own colors.
                    durationText.setTextColor(HeyPickupApplication.getInstance().getResources().getColor(R.color.black));
                    seekBar = (SeekBar) viewHolder.findViewById(R.id.seekbar_audio);
                    positionText = (TextView) viewHolder.findViewById(R.id.exo_position);
                    positionText.setTextColor(HeyPickupApplication.getInstance().getResources().getColor(R.color.black));
                    seekBar.getProgressDrawable().setColorFilter(HeyPickupApplication.getInstance().getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
                    seekBar.getThumb().setColorFilter(HeyPickupApplication.getInstance().getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    progressWheel = (ProgressWheel) viewHolder.findViewById(R.id.error_progress_wheel);
                    retryImageButton = (ImageButton) viewHolder.findViewById(R.id.error_btn_retry);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);

                    break;
                case 9:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.txt_filename);
                    statusImage = (ImageView) viewHolder.findViewById(R.id.img_messsage_status);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    shareButton = (ImageView) viewHolder.findViewById(R.id.localuser_fileshare);
                    fileIcon = (ImageView) viewHolder.findViewById(R.id.img_fileicon);
                    progressWheel = (ProgressWheel) viewHolder.findViewById(R.id.error_progress_wheel);
                    retryImageButton = (ImageButton) viewHolder.findViewById(R.id.error_btn_retry);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    Group error_group1 = (Group) viewHolder.findViewById(R.id.error_group);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);
                    cardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onFileClick(getAdapterPosition());
                        }
                    });
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onShareFileClick(getAdapterPosition());
                        }
                    });
                    break;
                case 10:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.txt_filename);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    fileIcon = (ImageView) viewHolder.findViewById(R.id.img_fileicon);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);
                    shareButton = (ImageView) viewHolder.findViewById(R.id.fab_forward);
                    progressWheel = (ProgressWheel) viewHolder.findViewById(R.id.error_progress_wheel);
                    retryImageButton = (ImageButton) viewHolder.findViewById(R.id.error_btn_retry);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onFileClick(getAdapterPosition());
                        }
                    });
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onShareFileClick(getAdapterPosition());
                        }
                    });
                    break;
                case 11:
                    CircleImageView contactImage = (CircleImageView) viewHolder.findViewById(R.id.contact_user_img);
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.contact_name);
                    statusImage = (ImageView) viewHolder.findViewById(R.id.img_messsage_status);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    // The contact number view is found without a cast because findViewById is
                    // generic and infers TextView from the field.
                    contactNumberText = viewHolder.findViewById(R.id.contact_number);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);
                    cardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onContactClick(getAdapterPosition());
                        }
                    });
                    break;
                case 12:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.contact_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);
                    contactNumberText = viewHolder.findViewById(R.id.contact_number);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onContactClick(getAdapterPosition());
                        }
                    });
                    break;
                case 13:
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = (ImageView) viewHolder.findViewById(R.id.img_messsage_status);
                    mediaPreview = (ImageView) viewHolder.findViewById(R.id.img_mappreview);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);
                    mediaPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onLocationClick(getAdapterPosition());
                        }
                    });

                    break;
                case 14:
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    mediaPreview = (ImageView) viewHolder.findViewById(R.id.img_mappreview);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);
                    mediaPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onLocationClick(getAdapterPosition());
                        }
                    });

                    break;
                case 15:
                    messageText = viewHolder.findViewById(R.id.action_name_faild_link);
                    successLayout = viewHolder.findViewById(R.id.Sucess);
                    failedLayout = viewHolder.findViewById(R.id.faild_layout);
                    linkPreviewLoader = new TextCrawler();
                    linkInfoLayout = viewHolder.findViewById(R.id.info_wrap);
                    linkImage = viewHolder.findViewById(R.id.image_post_set);
                    // The title view id comes from butterknife's R class, not the app's R.
                    linkTitleText = viewHolder.findViewById(butterknife.R.id.title);
                    timeText = viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = viewHolder.findViewById(R.id.img_messsage_status);
                    timeText1 = viewHolder.findViewById(R.id.chat_txttime1);
                    statusImage1 = viewHolder.findViewById(R.id.img_messsage_status1);
                    urlText = viewHolder.findViewById(R.id.url);
                    descriptionText = viewHolder.findViewById(R.id.description);
                    // Link layouts keep their selectable background in backgroundContainer, which
                    // bindSelectedCheck uses. backgroundLayout stays null for types 15 and 16.
                    backgroundContainer = viewHolder.findViewById(R.id.background_layout);


                    break;
                case 16:
                    messageText = viewHolder.findViewById(R.id.action_name_faild_link);
                    successLayout = viewHolder.findViewById(R.id.Sucess);
                    failedLayout = viewHolder.findViewById(R.id.faild_layout);
                    linkPreviewLoader = new TextCrawler();
                    linkInfoLayout = viewHolder.findViewById(R.id.info_wrap);
                    linkImage = viewHolder.findViewById(R.id.image_post_set);
                    linkTitleText = viewHolder.findViewById(butterknife.R.id.title);
                    timeText = viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = viewHolder.findViewById(R.id.img_messsage_status);
                    timeText1 = viewHolder.findViewById(R.id.chat_txttime1);
                    statusImage1 = viewHolder.findViewById(R.id.img_messsage_status1);
                    urlText = viewHolder.findViewById(R.id.url);
                    descriptionText = viewHolder.findViewById(R.id.description);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    backgroundContainer = viewHolder.findViewById(R.id.background_layout);
                    break;
                case 20:
                    timeText = viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = (ImageView) viewHolder.findViewById(R.id.img_messsage_status);
                    audioPlayer = viewHolder.findViewById(R.id.msg_audio_attach);
                    durationText = viewHolder.findViewById(R.id.msg_attach_duration);
                    playButton = viewHolder.findViewById(R.id.icon_play_pause);
                    audioSizeText = viewHolder.findViewById(R.id.audio_size);
                    forwardButton = viewHolder.findViewById(R.id.fab_forward);
                    progressWheel = (ProgressWheel) viewHolder.findViewById(R.id.error_progress_wheel);
                    retryImageButton = (ImageButton) viewHolder.findViewById(R.id.error_btn_retry);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    Group error_group2 = (Group) viewHolder.findViewById(R.id.error_group);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);
                    forwardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onShareAudioFileClick(getAdapterPosition());
                        }
                    });
                    break;
                case 21:
                    timeText = viewHolder.findViewById(R.id.chat_txttime);
                    audioPlayer = viewHolder.findViewById(R.id.msg_audio_attach);
                    durationText = viewHolder.findViewById(R.id.msg_attach_duration);
                    durationText.setTextColor(HeyPickupApplication.getInstance().getResources().getColor(R.color.black));
                    seekBar = (SeekBar) viewHolder.findViewById(R.id.seekbar_audio);
                    seekBar.getProgressDrawable().setColorFilter(HeyPickupApplication.getInstance().getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
                    seekBar.getThumb().setColorFilter(HeyPickupApplication.getInstance().getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);

                    audioSizeText = viewHolder.findViewById(R.id.audio_size);
                    playButton = viewHolder.findViewById(R.id.icon_play_pause);
                    forwardButton = viewHolder.findViewById(R.id.fab_forward);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    progressWheel = (ProgressWheel) viewHolder.findViewById(R.id.error_progress_wheel);
                    retryImageButton = (ImageButton) viewHolder.findViewById(R.id.error_btn_retry);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);
                    forwardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onShareAudioFileClick(getAdapterPosition());
                        }
                    });
                    break;
                case 22:
                    mediaPreview = viewHolder.findViewById(R.id.chat_img_preview);
                    timeText = viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = (ImageView) viewHolder.findViewById(R.id.chat_status);
                    playButton = viewHolder.findViewById(R.id.imgplayvideo);
                    // The forward control for type 22 is the view with id localuser_imgshare,
                    // while type 23 uses fab_forward.
                    forwardButton = viewHolder.findViewById(R.id.localuser_imgshare);
                    progressWheel = (ProgressWheel) viewHolder.findViewById(R.id.error_progress_wheel);
                    retryButton = (Button) viewHolder.findViewById(R.id.error_btn_retry);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);

                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onVideoClick(getAdapterPosition());
                        }
                    });
                    forwardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onShareVideoClick(getAdapterPosition());
                        }
                    });
                    break;
                case 23:
                    mediaPreview = viewHolder.findViewById(R.id.chat_img_preview);
                    timeText = viewHolder.findViewById(R.id.chat_txttime);
                    playButton = viewHolder.findViewById(R.id.imgplayvideo);
                    forwardButton = viewHolder.findViewById(R.id.fab_forward);
                    progressWheel = (ProgressWheel) viewHolder.findViewById(R.id.error_progress_wheel);
                    retryButton = (Button) viewHolder.findViewById(R.id.error_btn_retry);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.card);

                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onVideoClick(getAdapterPosition());
                        }
                    });
                    forwardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatListener.onShareVideoClick(getAdapterPosition());
                        }
                    });
                    break;
                case 25:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);

                    statusImage = viewHolder.findViewById(R.id.chat_status);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    replyMessageText = (EmojiconTextView) viewHolder.findViewById(R.id.message_textview);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reply taps go to ChatCallback, not ChatListener, with the position
                            // of the row that contains the reply.
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;
                case 26:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    replyMessageText = (EmojiconTextView) viewHolder.findViewById(R.id.message_textview);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;

                case 27:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = viewHolder.findViewById(R.id.chat_status);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    replyThumbnail = viewHolder.findViewById(R.id.reply_thumbnail_image);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;

                case 28:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    replyThumbnail = viewHolder.findViewById(R.id.reply_thumbnail_image);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;
                case 29:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = viewHolder.findViewById(R.id.chat_status);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    replyThumbnail = viewHolder.findViewById(R.id.reply_thumbnail_image);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;
                case 30:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);

                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    replyThumbnail = viewHolder.findViewById(R.id.reply_thumbnail_image);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;
                case 31:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = viewHolder.findViewById(R.id.chat_status);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    fileDurationText = viewHolder.findViewById(R.id.file_duration);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;
                case 32:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    fileDurationText = viewHolder.findViewById(R.id.file_duration);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;
                case 33:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = viewHolder.findViewById(R.id.chat_status);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    replyFileName = viewHolder.findViewById(R.id.reply_filename);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;
                case 34:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    replyFileName = viewHolder.findViewById(R.id.reply_filename);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;
                case 35:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = viewHolder.findViewById(R.id.chat_status);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    replyContactName = viewHolder.findViewById(R.id.contact_name);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;
                case 36:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    replyContactName = viewHolder.findViewById(R.id.contact_name);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });

                    break;
                case 37:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = viewHolder.findViewById(R.id.chat_status);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    replyThumbnail = viewHolder.findViewById(R.id.reply_thumbnail_image);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;
                case 38:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    replyThumbnail = viewHolder.findViewById(R.id.reply_thumbnail_image);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;

                case 41:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    statusImage = viewHolder.findViewById(R.id.chat_status);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    fileDurationText = viewHolder.findViewById(R.id.file_duration);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;
                case 42:
                    messageText = (EmojiconTextView) viewHolder.findViewById(R.id.action_name);
                    timeText = (TextView) viewHolder.findViewById(R.id.chat_txttime);
                    displayNameText = viewHolder.findViewById(R.id.display_name);
                    fileDurationText = viewHolder.findViewById(R.id.file_duration);
                    profileImage = (ImageView) viewHolder.findViewById(R.id.chat_imgprofilepic);
                    replyLayout = (ConstraintLayout) viewHolder.findViewById(R.id.reply_layout);
                    backgroundLayout = viewHolder.findViewById(R.id.background_layout);
                    cardLayout = (ConstraintLayout) viewHolder.findViewById(R.id.constraintLayout_parent);
                    replyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatCallback.onReplyClick(getAdapterPosition());
                        }
                    });
                    break;
                // Date header rows hold a single text view.
                case 43:
                    headerDateText = viewHolder.findViewById(R.id.header_date);
                    break;

                // All three call types look up the same ids, so one layout shape serves missed,
                // outgoing and incoming calls.
                case 44: {
                    missedCallText = viewHolder.findViewById(R.id.missedCall);
                    missedCallDateText = viewHolder.findViewById(R.id.misscallDate);
                    TextView missedCall = viewHolder.findViewById(R.id.missedCall1);
                    break;
                }
                case 45: {
                    missedCallText = viewHolder.findViewById(R.id.missedCall);
                    missedCallDateText = viewHolder.findViewById(R.id.misscallDate);
                    TextView missedCall = viewHolder.findViewById(R.id.missedCall1);
                    break;
                }
                case 46: {
                    missedCallText = viewHolder.findViewById(R.id.missedCall);
                    missedCallDateText = viewHolder.findViewById(R.id.misscallDate);
                    TextView missedCall = viewHolder.findViewById(R.id.missedCall1);
                    break;
                }

            }
        }

        public void showView(ImageView imageView) {
            imageView.setVisibility(View.VISIBLE);
        }

        /**
         * A null url hides the view. A non-empty url is loaded through Glide and the view is
         * shown. An empty string does neither, so the view keeps its previous image and
         * visibility.
         */
        public void loadImage(String pic_url, ImageView mSetImage, Context context) {
            if (pic_url != null) {
                if (!TextUtils.isEmpty(pic_url)) {
                    com.bumptech.glide.Glide.with(context).load(pic_url).into(mSetImage);
                    showView(mSetImage);
                }
            } else {
                hideView(mSetImage);
            }
        }

        public void hideView(ImageView imageView) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only mobile and Wi-Fi networks count as connected.
     */
    public boolean isNetworkConnected() {
        // getNetworkInfo returns null for a transport the device lacks, which is why both results
        // are null-checked.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    private void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    /**
     * A path containing "Brideto_no_photo" gets the default avatar drawable. A null path only
     * makes the view visible.
     */
    public void showProfilePic(ChatViewHolder holder) {
        holder.profileImage.setVisibility(View.VISIBLE);
        if (profilePicPath != null) {
            if (profilePicPath.contains("Brideto_no_photo")) {
                holder.profileImage.setBackgroundResource(R.drawable.ic_profile_pic);
            } else {
                holder.profileImage.setImageURI(Uri.fromFile(new File(profilePicPath)));
                com.bumptech.glide.Glide.with(context).load(Uri.fromFile(new File(profilePicPath))).into(holder.profileImage);
            }
        }
    }

    /**
     * Reads reply_mimetype on the cursor's current row, so getItemViewType must have moved the
     * cursor first. A video message reply shares the video reply layout, and a reply to a link
     * the text reply layout, which quotes the link's text.
     */
    public int getRemoteReplyViewType() {
        String replyMimeType = cursor.getString(cursor.getColumnIndex("reply_mimetype"));
        if (replyMimeType.equalsIgnoreCase("message")) {
            return 26;
        } else if (replyMimeType.equalsIgnoreCase("image")) {
            return 28;
        } else if (replyMimeType.equalsIgnoreCase("audio")) {
            return 32;
        } else if (replyMimeType.equalsIgnoreCase("video")) {
            return 30;
        } else if (replyMimeType.equalsIgnoreCase("file")) {
            return 34;
        } else if (replyMimeType.equalsIgnoreCase("contact")) {
            return 36;
        } else if (replyMimeType.equalsIgnoreCase("location")) {
            return 38;
        } else if (replyMimeType.equalsIgnoreCase("link")) {
            return 26;
        } else if (replyMimeType.equalsIgnoreCase("audiofile")) {
            return 42;
        } else if (replyMimeType.equalsIgnoreCase("video_message")) {
            return 30;
        }
        return 0;
    }

    /**
     * Seeks pos again before reading, so the time is right even after another helper has moved the
     * cursor. An out-of-range pos leaves the text unchanged.
     */
    public void bindTimeStamp(ChatViewHolder holder, Cursor cursor, int pos) {
        if (cursor.moveToPosition(pos)) {
            String time = cursor.getString(cursor.getColumnIndex("time_stamp"));
            holder.timeText.setText(time);
        }
    }

    /**
     * Maps delivery_status to the status icon. Sent, received, read and error each have their own
     * drawable; the offline-read status shares read's drawable, and unsent shows the clock. Null
     * also shows the clock. Any other value leaves the icon from the previous bind.
     */
    public void bindDeliveryStatus(ChatViewHolder holder, Cursor cursor) {
        String status = cursor.getString(cursor.getColumnIndex("delivery_status"));
        if (status != null) {
            if (status.equalsIgnoreCase(MessageStatus.sentStatus)) {
                holder.statusImage.setImageResource(R.drawable.ic_check_grey_24dp);
            } else if (status.equalsIgnoreCase(MessageStatus.receivedStatus)) {
                holder.statusImage.setImageResource(R.drawable.chatmarker_light);
            } else if (status.equalsIgnoreCase(MessageStatus.readStatus)) {
                holder.statusImage.setImageResource(R.drawable.ic_double_tick);
            } else if (status.equalsIgnoreCase(MessageStatus.unsentStatus)) {
                holder.statusImage.setImageResource(R.drawable.ic_access_time_black_24dp);
            } else if (status.equalsIgnoreCase(MessageStatus.offReadStatus)) {
                holder.statusImage.setImageResource(R.drawable.ic_double_tick);
            }else if (status.equalsIgnoreCase(MessageStatus.errorStatus)) {
                holder.statusImage.setImageResource(R.drawable.chatmarker_sent);
            }
        } else {
            holder.statusImage.setImageResource(R.drawable.ic_access_time_black_24dp);
        }

    }

    private boolean isCurrentPlayingPosition(int position) {
        return playingPosition == position;
    }

    /**
     * Local mirror of getRemoteReplyViewType. Each result is one less than the remote type for the
     * same quoted mimetype, for example image 27 against 28. Links and video messages are folded
     * into the text and video layouts in the same way.
     */
    public int getOwnReplyViewType() {
        String replyMimeType = cursor.getString(cursor.getColumnIndex("reply_mimetype"));
        if (replyMimeType.equalsIgnoreCase("message")) {
            return 25;
        } else if (replyMimeType.equalsIgnoreCase("image")) {
            return 27;
        } else if (replyMimeType.equalsIgnoreCase("audio")) {
            return 31;
        } else if (replyMimeType.equalsIgnoreCase("video")) {
            return 29;
        } else if (replyMimeType.equalsIgnoreCase("file")) {
            return 33;
        } else if (replyMimeType.equalsIgnoreCase("contact")) {
            return 35;
        } else if (replyMimeType.equalsIgnoreCase("location")) {
            return 37;
        } else if (replyMimeType.equalsIgnoreCase("link")) {
            return 25;
        } else if (replyMimeType.equalsIgnoreCase("audiofile")) {
            return 41;
        } else if (replyMimeType.equalsIgnoreCase("video_message")) {
            return 29;
        }

        return 0;
    }

    /**
     * The duration comes from the file's metadata in milliseconds and is passed to TimeFormatter.
     * Any failure, such as a null or missing path, no duration tag or an unparseable number,
     * returns "00:00".
     */
    public String formatAudioDuration(String uriOfFile) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(uriOfFile);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            mediaMetadataRetriever.release();
            return TimeFormatter.formatDuration(Long.parseLong(duration));
        } catch (Exception e) {
            return "00:00";
        }
    }

    /**
     * Selection is shown through the selected state of backgroundLayout. Link rows use
     * bindSelectedCheck instead, because their holders have no backgroundLayout.
     */
    public void bindSelectedState(ChatViewHolder holder, Cursor cursor) {
        Long id = cursor.getLong(cursor.getColumnIndex("id"));
        if (selectedIds.contains(id)) {
            holder.backgroundLayout.setSelected(true);
        } else {
            holder.backgroundLayout.setSelected(false);
        }
    }


    /**
     * Reads the name from JSON such as {"conname":"Alex","phonearray":[{"number":"555"}]}, which
     * gives "Alex". Unparseable JSON or a missing key returns null. A conname that isn't a string
     * throws ClassCastException at the cast.
     */
    public String parseContactName(String stringJSON) throws JSONException {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(stringJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            if (jsonObject.has("conname")) {
                return (String) jsonObject.get("conname");
            }
        }
        return null;
    }


    /**
     * Parses the point the same way as cases 13 and 14 and builds the same map URL with the key
     * attached. Text without ':' or ',' throws an index or number format exception here, with
     * nothing to catch it.
     */
    public String buildStaticMapUrl(String mediaURL) {
        String[] latLong = mediaURL.split(":")[1].split(",");
        String lat = latLong[0].substring(2);
        String lng = latLong[1].substring(0, latLong[1].length() - 1);
        double latitude = Double.parseDouble(lat);
        double longitude = Double.parseDouble(lng);

        String url = "https://maps.googleapis.com/maps/api/staticmap?" + "center=" + latitude + "," + longitude + "&zoom=15&size=600x350&" + "markers=color:red%7C" + latitude + "," + longitude + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY";
        return url;
    }

    public AudioController getAudioController() {
        if (audioController == null) {
            audioController = new AudioController(context);
        }
        return audioController;
    }

    /**
     * Walks back from position to the nearest date header row. With a header at 0 and messages at
     * 1 and 2, asking for 2 checks 2 and 1, finds 0 and returns 0. Every isHeader check moves the
     * cursor, so it is left at the last row checked.
     */
    @Override
    public int getHeaderType(int position) {
        // walk back to the nearest date header; keep the last one if none is found
        while (true) {
            if (isHeader(position)) {
                stickyHeaderPosition = position;
            } else if (--position >= 0) {
                continue;
            }
            return stickyHeaderPosition;
        }
    }

    /**
     * A null path counts as missing.
     */
    public Boolean fileExists(String path) {
        if (path != null) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    /**
     * Counterpart of bindDeliveryStatus for the second status view of the link preview. Values
     * outside the four listed show the clock, and null leaves the icon unchanged.
     */
    public void bindMessageStatus(ChatViewHolder holder, Cursor cursor) {
        String deliveryStatus = cursor.getString(cursor.getColumnIndex("delivery_status"));
        if (deliveryStatus != null) {
            if (deliveryStatus.equalsIgnoreCase(MessageStatus.sentStatus)) {
                holder.statusImage1.setImageResource(R.drawable.chatmarker_sent);
            } else if (deliveryStatus.equalsIgnoreCase(MessageStatus.receivedStatus)) {
                holder.statusImage1.setImageResource(R.drawable.chatmarker_light);
            } else if (deliveryStatus.equalsIgnoreCase(MessageStatus.readStatus)) {
                holder.statusImage1.setImageResource(R.drawable.ic_ab_tick_read);
            } else if (deliveryStatus.equalsIgnoreCase(MessageStatus.unsentStatus)) {
                holder.statusImage1.setImageResource(R.drawable.ic_access_time_black_24dp);
            } else {
                holder.statusImage1.setImageResource(R.drawable.ic_access_time_black_24dp);
            }
        }
    }

    /**
     * Selection for link rows, set on backgroundContainer, which only types 15 and 16 assign.
     */
    public void bindSelectedCheck(ChatViewHolder holder, Cursor cursor) {
        Long id = cursor.getLong(cursor.getColumnIndex("id"));
        if (selectedIds.contains(id)) {
            holder.backgroundContainer.setSelected(true);
        } else {
            holder.backgroundContainer.setSelected(false);
        }
    }

    /**
     * Asks for read and write storage together through Dexter. Granting doesn't start any download
     * here, so the row keeps its retry control for a second tap.
     */
    public void requestStoragePermission() {
        Dexter.withActivity((Activity) context)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        report.areAllPermissionsGranted();
                        report.isAnyPermissionPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.multiple_permission_title));
                        builder.setMessage(context.getString(R.string.storage_permission_message));
                        builder.setPositiveButton(context.getString(R.string.grant), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                token.continuePermissionRequest();
                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                token.cancelPermissionRequest();
                            }
                        });
                        builder.show();
                    }
                }).onSameThread()
                .check();
    }

    /**
     * Prefers the file at glpath and falls back to media_url when it is missing. Rows with
     * mimetype "video" draw into imagePreview (type 5 layouts) and any other into mediaPreview
     * (type 22). A null glpath only logs and leaves the preview as it was.
     */
    public void loadMediaThumbnail(ChatViewHolder holder, Cursor cursor) {
        String finalFilePath = cursor.getString(cursor.getColumnIndex("glpath"));
        String messageType = cursor.getString(cursor.getColumnIndex("mimetype"));
        if (finalFilePath != null) {
            if (fileExists(finalFilePath)) {
                Uri fileUri1 = Uri.fromFile(new File(finalFilePath));
                if (messageType.equalsIgnoreCase("video")) {
                    com.bumptech.glide.Glide.with(context).load(fileUri1).into(holder.imagePreview);
                } else {
                    com.bumptech.glide.Glide.with(context).load(fileUri1).into(holder.mediaPreview);
                }
            } else {
                String path = cursor.getString(cursor.getColumnIndex("media_url"));
                if (path != null) {
                    if (fileExists(path)) {
                        Uri fileUri1 = Uri.fromFile(new File(path));
                        if (messageType.equalsIgnoreCase("video")) {
                            com.bumptech.glide.Glide.with(context).load(fileUri1).into(holder.imagePreview);
                        } else {
                            com.bumptech.glide.Glide.with(context).load(fileUri1).into(holder.mediaPreview);
                        }
                    } else {
                        showFilePlaceholder(holder);
                    }
                }
            }
        } else {
            if (finalFilePath == null && cursor.getString(cursor.getColumnIndex("glpath")) == null) {
                Log.e(logTag, "both video  Image path and Media URL null");
            }
        }
    }

    /**
     * Returns the first entry's number from phonearray, for example "555" for the JSON shown at
     * parseContactName. An empty array returns "". A missing phonearray or number key throws
     * JSONException to the caller.
     */
    public String parseFirstPhoneNumber(String stringJSON) throws JSONException {
        JSONObject jsonObject = null;
        String number = "";
        try {
            jsonObject = new JSONObject(stringJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.getJSONArray("phonearray");
            if (jsonArray.length() != 0) {
                JSONObject phoneNumber = jsonArray.getJSONObject(0);
                number = phoneNumber.getString("number");
            }
        }
        return number;
    }

    public void sanitizeLinkPreview(SourceContent ld) {
        String description = ld.getDescription();
        if (description.contains("www.google.com")) {
            ld.setDescription("");
        }
    }

    /**
     * Empty strings, not null, mark the row as having no preview. Link binding then shows plain
     * text and stops crawling.
     */
    public void clearLinkPreview(Long id) {
        ContentValues values = new ContentValues();
        values.put("link_title", "");
        values.put("link_desp", "");
        context.getContentResolver().update(MyContentProviders.conversationUri, values, "id=" + id, null);
    }

    /**
     * Stores a fetched preview. Once either column is non-null, binding no longer starts a crawl
     * for the row.
     */
    public void updateLinkPreview(Long id, String title, String desp) {
        ContentValues values = new ContentValues();
        values.put("link_title", title);
        values.put("link_desp", desp);
        context.getContentResolver().update(MyContentProviders.conversationUri, values, "id=" + id, null);
    }

    /**
     * Type 23 holders have only mediaPreview, and the other types use imagePreview; the path
     * argument isn't read.
     */
    public void showThumbnailView(ChatViewHolder holder, String finalFilePath, int i) {
        if (i == 23) {
            holder.mediaPreview.setVisibility(View.VISIBLE);
        } else {
            holder.imagePreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares fully qualified class names with the services ActivityManager reports. Since API 26
     * that list covers only the caller's own services, which includes the upload services checked
     * here.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the message id to the matching service only when that service isn't already running,
     * so binding doesn't start a second upload beside one in progress.
     */
    public void startUploadService(Long id, int type, Context context) {
        if (type == 22) {
            if (!isServiceRunning(VideoMessageUploadService.class, context)) {
                VideoMessageUploadService.startUploadFailed(context, id);
            }
        } else if (!isServiceRunning(VideoUploadService.class, context)) {
            VideoUploadService.notifyUploadFailed(context, id);
        }
    }

    /**
     * Upload controls for sent images only; other types return without changes. A null or unlisted
     * state leaves the holder as it was.
     */
    public void bindImageUploadState(ChatViewHolder holder, int type, Cursor cursor) {
        if (type == 3) {
            final Long id = cursor.getLong(cursor.getColumnIndex("id"));
            String uploadState = cursor.getString(cursor.getColumnIndex("thumb_image"));
            if (uploadState != null) {
                if (uploadState.equalsIgnoreCase("upload_progres")) {
                    holder.progressWheel.setVisibility(View.VISIBLE);
                    holder.retryButton.setVisibility(View.INVISIBLE);
                    holder.progressWheel.spin();
                } else if (uploadState.equalsIgnoreCase("upload_failed")) {
                    holder.progressWheel.stopSpinning();
                    holder.progressWheel.setVisibility(View.INVISIBLE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    holder.retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.retryButton.setVisibility(View.INVISIBLE);
                            holder.progressWheel.setVisibility(View.VISIBLE);
                            holder.progressWheel.spin();
                            ImageUploadService.retryFailedUpload(context, id);
                        }
                    });
                } else if (uploadState.equalsIgnoreCase("upload_success")) {
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs on a new thread, so the UI thread doesn't wait while video dimensions are read and the
     * file is prepared. Compression is requested only while the message's delivery status is null
     * or unsent, so a message that has since gone out isn't compressed again.
     */
    public void compressMediaAsync(final Context context, final String messagePath, final String messageMedia, final String linkDescription, final long msgId) {
        Log.e(logTag, "input media file =" + messagePath);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(messagePath);
                int width = MediaUtils.getVideoWidth(uri);
                int height = MediaUtils.getVideoHeight(uri);
                MediaUtils.prepareMedia(uri);
                String deliveryStatus = getDeliveryStatusById(msgId);
                if (deliveryStatus == null || deliveryStatus.equalsIgnoreCase(MessageStatus.unsentStatus)) {
                    MediaSender.getInstance().compressVideo(msgId, messagePath, linkDescription, messageMedia, 1, width, height);
                }
            }
        });
        thread.start();
    }

    /**
     * Reads delivery_status for one row through the content resolver. It is called from the
     * compression thread and expects the row for msgId to exist.
     */
    public String getDeliveryStatusById(long msgId) {
        Cursor cur = HeyPickupApplication.getInstance().getContentResolver().query(MyContentProviders.conversationUri, ConversationTable.COLUMNS, "id=" + msgId, null, null);
        cur.moveToFirst();
        String status = cur.getString(cur.getColumnIndex("delivery_status"));
        return status;
    }

    /**
     * Shows the size limit message in black text. The button's color is set in onShow because
     * getButton returns null before the dialog is shown.
     */
    public void showLargeFileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(Html.fromHtml("<font color='#000000'>" + context.getString(R.string.media_file_is_large) + ":" + "</font>"));
        builder.setPositiveButton((context.getString(R.string.ok)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                Button OK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                OK.setTextColor(Color.BLACK);
            }
        });
        dialog.show();
    }

    /**
     * Picks a drawable for the document type. A type outside the seven listed leaves the icon
     * unchanged, which on a recycled holder is the previous row's icon.
     */
    public void setDocumentIcon(String doctype, ChatViewHolder holder) {
        if (doctype == "word") {
            holder.fileIcon.setImageResource(R.drawable.doc);
        } else if (doctype == "pdf") {
            holder.fileIcon.setImageResource(R.drawable.pdf);
        } else if (doctype == "excel") {
            holder.fileIcon.setImageResource(R.drawable.excel);
        } else if (doctype == "powerpoint") {
            holder.fileIcon.setImageResource(R.drawable.ppt);
        } else if (doctype == "archive") {
            holder.fileIcon.setImageResource(R.drawable.zip);
        } else if (doctype == "apk") {
            holder.fileIcon.setImageResource(R.drawable.ic_apk);
        } else if (doctype == "document") {
            holder.fileIcon.setImageResource(R.drawable.file);
        }
    }

    /**
     * Builds the queue record (url, name, final path, message id). startDownload adds the
     * DownloadManager id before inserting it.
     */
    private void enqueueDownloadRecord(String downloadUrl, String name, final String glPath, Long id, String pathDirectory) {
        ContentValues values = new ContentValues();
        values.put("download_url", downloadUrl);
        values.put("media_name", name);
        values.put("media_path", glPath);
        values.put("message_id", id);
        startDownload(downloadUrl, name, glPath, pathDirectory, values);
    }

    /**
     * Queues the file with DownloadManager over Wi-Fi or mobile data, hidden from the Downloads UI
     * and saved under name in the public external directory pathDirectory. The returned id is
     * stored both in downloadId and in the inserted queue row.
     */
    private void startDownload(String downloadUrl, String name, final String glPath, String pathDirectory, ContentValues values) {
        downloadManager = (DownloadManager) HeyPickupApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(false);
        request.setTitle("Data Download");
        request.setDescription("Android Data download using DownloadManager.");
        request.setDestinationInExternalPublicDir(pathDirectory, name);
        downloadId = downloadManager.enqueue(request);
        values.put("download_reference_id", downloadId);
        HeyPickupApplication.getInstance().getContentResolver().insert(MyContentProviders.downloadQueueUri, values);
    }

    /**
     * File.length is 0 for a missing file, so a missing file gives the formatted size of zero.
     */
    public String getFileSizeText(String source) {
        long fileSize = new File(source).length();
        return FileInfo.formatSize(fileSize);
    }

    /**
     * Resets the recycled control view, records its position, then sets the shared helper and
     * source. The position is recorded first so a playback start always finds an entry.
     */
    private void preparePlayback(QBPlaybackControlView playView, Uri uri, int pos) {
        playView.reset();
        rememberPlaybackPosition(playView, pos);
        playView.setSource(getPlaybackHelper(), uri);
    }

    /**
     * Creates the map on first use. Each put replaces the view's previous position, so a recycled
     * view maps only to its latest row.
     */
    private void rememberPlaybackPosition(QBPlaybackControlView playView, int pos) {
        if (playbackPositions == null) {
            playbackPositions = new WeakHashMap<>();
        }
        playbackPositions.put(playView, pos);
    }


    /**
     * A view with no entry falls back to the current playingPosition, which leaves that value
     * unchanged.
     */
    private int getRememberedPosition(QBPlaybackControlView playView) {
        Integer rememberedPosition = playbackPositions.get(playView);
        return rememberedPosition == null ? playingPosition : rememberedPosition;
    }


    /**
     * Records which row started playing, so later binds of that position can reattach the player.
     */
    private class PlaybackListener implements PlaybackCallback {
        @Override
        public void onPlaybackStarted(QBPlaybackControlView currentPlaybackView) {
            setPlayingPosition(getRememberedPosition(currentPlaybackView));
        }
    }

    /**
     * Stores the list itself rather than a copy, so later changes the caller makes show up on the
     * next bind. notifyDataSetChanged rebinds every row.
     */
    public void setSelectedIds(List<Long> ids) {
        this.selectedIds = ids;
        notifyDataSetChanged();
    }

    /**
     * The date is compared as text with AppUtils.getCurrentDate, so both must use the same format
     * for "Today" to appear.
     */
    public void bindDateHeader(ChatViewHolder holder, String dateHeader){
        String currentDate = AppUtils.getCurrentDate();
        if(dateHeader.equalsIgnoreCase(currentDate)){
            dateHeader = "Today";
        }
        holder.headerDateText.setText(dateHeader);
    }

    /**
     * Shifts the stored time by the hour and minute offsets saved under "changehours" and
     * "changemin" before showing it; see shiftTime.
     */
    public void bindTimeStampText(ChatViewHolder holder, Cursor cursor) {
        String time = cursor.getString(cursor.getColumnIndex("time_stamp"));
        int changehours = AppPreferences.getInstance().getInt("changehours");
        int changeMin = AppPreferences.getInstance().getInt("changemin");
        time = shiftTime(time , changehours , changeMin);
        holder.timeText1.setText(time);
    }

    @Override
    public int getHeaderLayoutId(int position) {
        return R.layout.header_item_date;
    }

    /**
     * Moves the shared cursor to position as a side effect. A position out of range returns false.
     */
    @Override
    public boolean isHeader(int position) {
        if (cursor.moveToPosition(position)) {
            String mimetype = cursor.getString(cursor.getColumnIndex("mimetype"));
            return mimetype.equalsIgnoreCase("dh");
        }
        return false;
    }

    /**
     * Parses "HH:mm", adds the offsets and formats the result again, wrapping around midnight:
     * "23:30" plus 1 hour and 45 minutes gives "01:15". A parse failure leaves the calendar at the
     * current time, so the shifted current time is returned. A null time returns null.
     */
    public String shiftTime(String time , int changehours , int min) {
        if(time!= null) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", new Locale("en"));
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(formatter.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.add(Calendar.HOUR_OF_DAY, changehours);
            calendar.add(Calendar.MINUTE, min);
            return formatter.format(calendar.getTime());
        }
        return null;
    }

    /**
     * Fills the floating header for a position. Today's date hides the header text here, while the
     * in-list header row shows "Today" instead. A position of -1 or an exception hides it; a
     * position past the end leaves it unchanged.
     */
    @Override
    public void bindHeader(View header, int position) {
        TextView headerDate = (TextView) header.findViewById(R.id.header_date);
        if (position != -1) {
            try {
                if (cursor.moveToPosition(position)) {
                    String dateHeader = cursor.getString(cursor.getColumnIndex("date_stamp"));
                    String currentDate = AppUtils.getCurrentDate();
                    if (dateHeader.equalsIgnoreCase(currentDate)) {
                        headerDate.setVisibility(View.GONE);
                    } else {
                        headerDate.setVisibility(View.VISIBLE);
                        headerDate.setText(dateHeader);
                    }
                }
            } catch (Exception e) {
                headerDate.setVisibility(View.GONE);
                e.printStackTrace();
            }

        } else {
            headerDate.setVisibility(View.GONE);
        }
        // Leaves the cursor at position, which is before the first row when position is -1.
        cursor.moveToPosition(position);
    }

    /**
     * Writes the bitmap into the link preview media directory and returns its path. A null bitmap
     * returns "". If the file can't be opened, the exception is caught and the previous
     * linkPreviewPath is returned.
     */
    public String saveBitmapToCache(Bitmap b, String filename) throws IOException {
        if (b != null) {
            try {
                File imageFile = new File(StorageDirs.externalDirectory("heypickup/media/linkpreview"), filename + ".JPG");
                OutputStream out = new FileOutputStream(imageFile);
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                linkPreviewPath = StorageDirs.externalDirectory("heypickup/media/linkpreview") + File.separator + filename + ".JPG";
                // The path is recorded only after the stream closes without error, and then
                // createNoMediaDir is called on the link preview directory.
                MediaSender.getInstance().createNoMediaDir(StorageDirs.externalDirectory("heypickup/media/linkpreview" + File.separator));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            return "";
        }
        return linkPreviewPath;
    }
}
