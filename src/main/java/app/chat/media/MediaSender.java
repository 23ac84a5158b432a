/*
 * Turns outgoing chat media, statuses, posts, locations and contacts into content-provider rows
 * and hands them to upload services or the XMPP connection. Most media senders insert a row, copy
 * the source file into a per-kind "sent" directory under external storage, then rewrite the row's
 * thumb_image (or status_state) column to track progress before starting an upload service with
 * the row id. Chat videos of 20000 KiB or more go instead through prepareVideoCompression,
 * compressVideo and runCompression. The compressor's success callback reaches onVideoCompressed,
 * which re-reads the row's mimetype to choose the upload service. Location and contact messages
 * carry no file: they are stored, sent as receipt-requesting chat stanzas, and marked sent or
 * unsent from the delivery result.
 */
package app.chat.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.abedelazizshe.lightcompressorlibrary.CompressionListener;
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor;
import com.abedelazizshe.lightcompressorlibrary.VideoQuality;
import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.FilePicker.FileNameUtils;
import com.brideto.brideto.Services.AudioMessageUploadService;
import com.brideto.brideto.Services.AudioUploadService;
import com.brideto.brideto.Services.FileUploadService;
import com.brideto.brideto.Services.GlobalImagePostUploadService;
import com.brideto.brideto.Services.GlobalVideoPostUploadService;
import com.brideto.brideto.Services.ImageStatusUploadService;
import com.brideto.brideto.Services.ImageUploadService;
import com.brideto.brideto.Services.VideoMessageUploadService;
import com.brideto.brideto.Services.VideoStatusUploadService;
import com.brideto.brideto.Services.VideoUploadService;

import app.model.ChatInfo;
import app.model.ConversationTable;
import app.constants.MessageStatus;
import app.gallery.util.FileNameFactory;
import app.gallery.util.FileUtils;
import app.gallery.util.AppUtils;
import app.storage2.StorageDirs;
import app.chat2.XmppConnectionManager;
import app.video.MediaUtils;
import app.prefs.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.webrtc.ContextUtils;

/**
 * Keeps no per-call state: callers reach it through getInstance, every method takes its data as
 * arguments, and compressingRows is the only field shared across calls and threads.
 */
public class MediaSender {

    public static final String TAG = "a";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final MediaSender INSTANCE = new MediaSender();

    /**
     * The rows whose video compression has started in this process (a failed one is taken out,
     * so that its retry compresses again).
     */
    private final Set<Long> compressingRows = ConcurrentHashMap.newKeySet();

    /**
     * Private so that INSTANCE is the only object, which makes compressingRows process-wide.
     */
    private MediaSender() {
    }

    public static MediaSender getInstance() {
        return INSTANCE;
    }

    /**
     * Packs the entry (serialized) and the user id into a bundle and starts
     * ImageStatusUploadService with action "upload"; a null entry starts nothing and writes no
     * row.
     */
    public void startImageStatusUpload(Context context, ChatInfo imageEntry, String userId) {
        if (imageEntry != null) {
            Intent uploadservice = new Intent(context, ImageStatusUploadService.class);
            uploadservice.setAction("upload");
            Bundle bundle = new Bundle();
            bundle.putSerializable("imageentry", imageEntry);
            bundle.putString("localuser", userId);
            uploadservice.putExtras(bundle);
            context.startService(uploadservice);
        }
    }

    /**
     * Same hand-off as startImageStatusUpload, but to GlobalImagePostUploadService; no database
     * row is written here either.
     */
    public void startGlobalImagePostUpload(Context context, ChatInfo imageEntry, String userId) {
        if (imageEntry != null) {
            Intent uploadservice = new Intent(context, GlobalImagePostUploadService.class);
            uploadservice.setAction("upload");
            Bundle bundle = new Bundle();
            bundle.putSerializable("imageentry", imageEntry);
            bundle.putString("localuser", userId);
            uploadservice.putExtras(bundle);
            context.startService(uploadservice);
        }
    }

    /**
     * Like the status variant, but the bundle also carries the receiver under "remoteuser" for
     * ImageUploadService.
     */
    public void startImageUpload(Context context, ChatInfo imageEntry, String senderId, String receiverId) {
        if (imageEntry != null) {
            Intent uploadservice = new Intent(context, ImageUploadService.class);
            uploadservice.setAction("upload");
            Bundle bundle = new Bundle();
            bundle.putSerializable("imageentry", imageEntry);
            bundle.putString("localuser", senderId);
            bundle.putString("remoteuser", receiverId);
            uploadservice.putExtras(bundle);
            context.startService(uploadservice);
        }
    }

    /**
     * Inserts a statuses row, copies the video into the statuses "sent" directory, then points the
     * row at the copy and starts VideoStatusUploadService with the row id; no compression is
     * applied on this path, whatever the size.
     */
    public void handleStatusVideo(Context context, ChatInfo entry, String fromUser, String toUser) {
        Log.e(TAG, "on Handle Status Video");
        // A random token is appended after the generated prefix, so two statuses made from the
        // same source still get distinct copy names.
        String uniqueFileName = FileNameFactory.createSviFileName() + AppUtils.generateRandomToken() + ".mp4";
        Log.e(TAG, "Unique Video file Name =" + uniqueFileName);
        String srcfilePath = entry.message;
        // The size in KiB (bytes / 1024). For example, a 25,000,000-byte
        // file gives 24414.
        long kilobytes = (new File(srcfilePath).length() / 1024);
        ContentValues values = new ContentValues();
        values.put("sender_id", fromUser);
        // set_time is now and exp_time is the value from getTomorrowMillis, both formatted the
        // same way.
        values.put("set_time", AppUtils
                .formatTimestamp(AppUtils.getCurrentTimeMillis()));
        values.put("exp_time", AppUtils
                .formatTimestamp(AppUtils.getTomorrowMillis()));
        values.put("status_media_path", entry.message);
        values.put("mimetype", "status_vid");
        values.put("media_name", uniqueFileName);
        // The row is inserted before the copy so that a failed copy can still be recorded on it as
        // "copy_failed".
        Uri uri = context.getContentResolver().insert(MyContentProviders.statusesUri, values);
        // parseId reads the numeric last path segment of the returned Uri; that id is the key
        // every later update uses.
        long rowID = ContentUris.parseId(uri);
        Uri temp = Uri.parse(srcfilePath);
        String destPath = StorageDirs.externalDirectory("mediaapp/media/mediaapp statuses/Videos/sent") + File.separator + uniqueFileName;
        // Ensures the directory and its .nomedia marker exist before copying into it.
        createNoMediaDir(StorageDirs.externalDirectory("mediaapp/media/mediaapp statuses/Videos/sent") + File.separator);
        if (FileUtils.copyFile(srcfilePath, destPath)) {
            ContentValues values2 = new ContentValues();
            // On success the row's media path is switched from the original file to the private
            // copy, and the state is set before the upload starts.
            values2.put("status_state", "upload_progres");
            values2.put("status_media_path", destPath);
            context.getContentResolver().update(MyContentProviders.statusesUri, values2, "id"
                    + "=" + rowID, null);
            VideoStatusUploadService.startUpload(context, fromUser, toUser, uniqueFileName, destPath, rowID);
        } else {
            Log.e(TAG, "Fail to copy file");
            // Marked on a background thread, so the method returns before the row shows the
            // failure.
            updateStatusStateAsync(rowID, context, "copy_failed");
        }
    }

    /**
     * Stores a conversation row of mimetype "video", then either queues compression (large files)
     * or copies the file and starts VideoUploadService directly.
     */
    public void handleVideo(Context context, ChatInfo entry, String fromUser, String toUser) {
        Log.e(TAG, "on Handle Video");
        String uniqueFileName = FileNameFactory.createSentVideoFileName() + AppUtils.generateRandomToken() + ".mp4";
        Log.e(TAG, "Unique Video file Name =" + uniqueFileName);
        String srcfilePath = entry.message;
        long kilobytes = (new File(srcfilePath).length() / 1024);
        ContentValues values = new ContentValues();
        values.put("sender_id", fromUser);
        values.put("receiver_id", toUser);
        // The stored time is the current time shifted by the "changehours" and "changemin"
        // preference values; sendVideoMessage is the one sender that skips this shift.
        values.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentDateTime(), AppPreferences.getInstance().getValue("changehours"), AppPreferences.getInstance().getValue("changemin")));
        values.put("date_stamp", AppUtils.getCurrentDate());
        // glpath keeps the original source path; media_url is only filled once a copy or
        // compressed file exists.
        values.put("glpath", srcfilePath);
        values.put("mimetype", "video");
        values.put("media_name", uniqueFileName);
        values.put("remote_user_id", toUser);
        Uri uri = context.getContentResolver().insert(MyContentProviders.conversationUri, values);
        MediaUtils.getBitrate(Uri.parse(srcfilePath));
        // The threshold is in KiB: 25,000,000 bytes gives 24414 and is compressed, while
        // 20,479,999 bytes gives 19999 and is copied as is; 20,480,000 bytes (exactly 20000) is
        // compressed.
        if (kilobytes >= 20000) {
            // On this branch the row has no media_url until onVideoCompressed writes the
            // compressed path.
            prepareVideoCompression(context, srcfilePath, uniqueFileName, ContentUris.parseId(uri));
        } else {
            String destPath = StorageDirs.externalDirectory("mediaapp/media/video/sent") + File.separator + uniqueFileName;
            createNoMediaDir(StorageDirs.externalDirectory("mediaapp/media/video/sent") + File.separator);
            if (FileUtils.copyFile(srcfilePath, destPath)) {
                long rowID = ContentUris.parseId(uri);
                ContentValues values2 = new ContentValues();
                // thumb_image doubles as the progress state; the compression path writes
                // "compressing" and "compressed" to the same column instead.
                values2.put("thumb_image", "upload_progres");
                values2.put("media_url", destPath);
                context.getContentResolver().update(MyContentProviders.conversationUri, values2, "id"
                        + "=" + rowID, null);
                VideoUploadService.startUpload(context, fromUser, toUser, uniqueFileName, destPath, rowID);
            } else {
                Log.e(TAG, "Fail to copy file");
                // The same failure marker used by every file sender, written asynchronously.
                updateThumbImageAsync(ContentUris.parseId(uri), context, "copy_failed");
            }
        }
    }

    /**
     * Copies the video into the statuses "sent" directory and starts GlobalVideoPostUploadService;
     * no database row is kept, so a failed copy is only logged.
     */
    public void handleGlobalVideoPost(Context context, ChatInfo entry, String fromUser, String toUser) {
        Log.e(TAG, "on Handle Global Video Post");
        String uniqueFileName = FileNameFactory.createSviFileName() + AppUtils.generateRandomToken() + ".mp4";
        Log.e(TAG, "Unique Video file Name =" + uniqueFileName);
        String srcfilePath = entry.message;
        long kilobytes = (new File(srcfilePath).length() / 1024);
        Uri temp = Uri.parse(srcfilePath);
        String destPath = StorageDirs.externalDirectory("mediaapp/media/mediaapp statuses/Videos/sent") + File.separator + uniqueFileName;
        createNoMediaDir(StorageDirs.externalDirectory("mediaapp/media/mediaapp statuses/Videos/sent") + File.separator);
        if (FileUtils.copyFile(srcfilePath, destPath)) {
            GlobalVideoPostUploadService.startUpload(context, fromUser, toUser, uniqueFileName, destPath);
        } else {
            Log.e(TAG, "Fail to copy file");
        }
    }

    /**
     * Fire-and-forget update of a statuses row's status_state; the caller is not told whether the
     * update matched a row.
     */
    public void updateStatusStateAsync(long rowId, Context context, String statusState) {
        // The parameters are copied into final locals so the anonymous Runnable can capture them.
        final long id = rowId;
        final Context con = context;
        final String state = statusState;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("status_state", state);
                // The selection is built by concatenation, so row 42 gives "id=42" with no
                // selection arguments.
                con.getContentResolver().update(MyContentProviders.statusesUri, values, "id"
                        + "=" + id, null);
            }
        }).start();
    }

    /**
     * Stores a "location" conversation row, sends the text as a chat stanza, and records whether
     * sending succeeded in delivery_status.
     */
    public void sendLocationMessage(Context context, XmppConnectionManager xmppConnectionManager,
                                    String senderId, String receiverId, String message) {
        ContentValues values = new ContentValues();
        values.put("sender_id", senderId);
        values.put("receiver_id", receiverId);
        values.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentDateTime(), AppPreferences.getInstance().getValue("changehours"), AppPreferences.getInstance().getValue("changemin")));
        values.put("date_stamp", AppUtils.getCurrentDate());
        values.put("mimetype", "location");
        // Only the sent body carries the "Loc" prefix; the stored message column holds the bare
        // text.
        Message mes1 = buildReceiptMessage("Loc" + message, senderId, receiverId);
        values.put("message", message);
        values.put("remote_user_id", receiverId);
        // DeliveryReceiptRequest.addTo attaches a receipt request to the stanza and returns its
        // id, which is stored so a later receipt can be matched to this row.
        values.put("delivery_s_id", DeliveryReceiptRequest.addTo(mes1));
        // The row is inserted before sending so that the delivery result has a row to update.
        Uri uri = context.getContentResolver().insert(MyContentProviders.conversationUri, values);
        Log.e(TAG, " location insertion successful");
        // The static deliverMessage call's boolean result alone selects between sentStatus and
        // unsentStatus.
        if (XmppConnectionManager.deliverMessage(receiverId, mes1)) {
            updateDeliveryStatus(context, ContentUris.parseId(uri), MessageStatus.sentStatus);
        } else {
            updateDeliveryStatus(context, ContentUris.parseId(uri), MessageStatus.unsentStatus);
        }
    }

    /**
     * Synchronous counterpart of updateThumbImageAsync that writes the fixed "file_large" state.
     */
    public void markThumbFileLarge(long id, Context con) {
        ContentValues values = new ContentValues();
        values.put("thumb_image", "file_large");
        con.getContentResolver().update(MyContentProviders.conversationUri, values, "id"
                + "=" + id, null);
    }

    /**
     * Same pattern as updateStatusStateAsync but for the thumb_image column of a conversation row.
     */
    public void updateThumbImageAsync(long id, Context con, String state) {
        final long id_final = id;
        final Context con_final = con;
        final String state_final = state;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("thumb_image", state_final);
                con_final.getContentResolver().update(MyContentProviders.conversationUri, values, "id"
                        + "=" + id_final, null);
            }
        }).start();
    }

    /**
     * Copies an already existing file to destPath for an existing row, marks it "compressed", and
     * starts an upload unless the source exceeds 50000 KiB.
     */
    public void compressAndUploadVideo(String fromUser,
                                       String toUser,
                                       String destPath, String srcfilePath, Context context,
                                       long rowID, String uniqueFileName, int type) {
        // The size is taken from the source before copying, so it decides the size limit below.
        long kilobytes = (new File(srcfilePath).length() / 1024);
        // Always prepares the video "sent" directory, whatever directory destPath names.
        createNoMediaDir(StorageDirs.externalDirectory("mediaapp/media/video/sent") + File.separator);
        if (FileUtils.copyFile(srcfilePath, destPath)) {
            ContentValues values2 = new ContentValues();
            values2.put("thumb_image", "compressed");
            values2.put("media_url", destPath);
            context.getContentResolver().update(MyContentProviders.conversationUri, values2, "id"
                    + "=" + rowID, null);
            // 51,200,000 bytes is exactly 50000 KiB and is uploaded; 51,201,024 bytes gives 50001
            // and the row is marked "file_large" with no upload.
            if (kilobytes <= 50000) {
                // type 22 routes to VideoMessageUploadService; every other value uses
                // VideoUploadService.
                if (type == 22) {
                    VideoMessageUploadService.startUpload(context, fromUser
                            , toUser, uniqueFileName, destPath, rowID);
                } else {
                    VideoUploadService.startUpload(context, fromUser
                            , toUser, uniqueFileName, destPath, rowID);
                }
            } else {
                markThumbFileLarge(rowID, context);
            }
        } else {
            updateThumbImageAsync(rowID, context, "copy_failed");
        }
    }


    /**
     * Stores a "file" row, copies the document into the documents "sent" directory, then starts
     * FileUploadService with the row id.
     */
    public void sendDocument(Context context, String senderId, String receiverId, String srcfilePath) {
        ContentValues values = new ContentValues();
        values.put("sender_id", senderId);
        values.put("receiver_id", receiverId);
        values.put("remote_user_id", receiverId);
        values.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentDateTime(), AppPreferences.getInstance().getValue("changehours"), AppPreferences.getInstance().getValue("changemin")));
        values.put("date_stamp", AppUtils.getCurrentDate());
        values.put("mimetype", "file");
        values.put("glpath", srcfilePath);
        // The copy keeps only the source's extension: "report.pdf" becomes the generated document
        // name plus ".pdf"; unlike the video names there is no random token.
        String uniqueFileName = FileNameFactory.createSentDocFileName() + "." + FileNameUtils.getExtension((new File(srcfilePath)).getName());
        Log.e(TAG, "Unique Document file Name =" + uniqueFileName);
        values.put("media_name", uniqueFileName);
        String destPath = StorageDirs.externalDirectory("mediaapp/media/mediaapp Documents/sent") + File.separator + uniqueFileName;
        Uri uri = context.getContentResolver().insert(MyContentProviders.conversationUri, values);
        if (FileUtils.copyFile(srcfilePath, destPath)) {
            // The directory and .nomedia marker are created only after the copy succeeds.
            createNoMediaDir(StorageDirs.externalDirectory("mediaapp/media/mediaapp Documents/sent") + File.separator);
            long rowID = ContentUris.parseId(uri);
            ContentValues values2 = new ContentValues();
            // Documents are never compressed; "compressed" is simply the ready-for-upload state
            // shared with audio.
            values2.put("thumb_image", "compressed");
            values2.put("media_url", destPath);
            context.getContentResolver().update(MyContentProviders.conversationUri, values2, "id"
                    + "=" + rowID, null);
            FileUploadService.startUpload(context, senderId
                    , receiverId, uniqueFileName, destPath, rowID);
        } else {
            Log.e(TAG, "Fail to copy file");
            updateThumbImageAsync(ContentUris.parseId(uri), context, "copy_failed");
        }
    }


    /**
     * Video-message variant of handleVideo: mimetype "video_message", unshifted time, and
     * VideoMessageUploadService for the small-file path.
     */
    public void sendVideoMessage(Context context, String fromUserID, String toUserID, String srcfilePath) {
        Log.e(TAG, "on Handle Video");
        String uniqueFileName = FileNameFactory.createSentVideoFileName() + AppUtils.generateRandomToken() + ".mp4";
        Log.e(TAG, "Unique Video file Name =" + uniqueFileName);
        long kilobytes = (new File(srcfilePath).length() / 1024);
        ContentValues values = new ContentValues();
        values.put("sender_id", fromUserID);
        values.put("receiver_id", toUserID);
        values.put("remote_user_id", toUserID);
        values.put("time_stamp", AppUtils.getCurrentDateTime());
        values.put("date_stamp", AppUtils.getCurrentDate());
        values.put("glpath", srcfilePath);
        // onVideoCompressed reads this mimetype back to send compressed video messages to
        // VideoMessageUploadService.
        values.put("mimetype", "video_message");
        values.put("media_name", uniqueFileName);
        Uri uri = context.getContentResolver().insert(MyContentProviders.conversationUri, values);
        Uri temp = Uri.parse(srcfilePath);
        // The bitrate is only logged here; the compression decision rests on the file size alone.
        int bitrate = MediaUtils.getBitrate(temp);
        Log.e(TAG, "Input Bitrate :" + bitrate);
        // Same 20000 KiB threshold as handleVideo, e.g. 24414 KiB goes to compression.
        if (kilobytes >= 20000) {
            prepareVideoCompression(context, srcfilePath, uniqueFileName, ContentUris.parseId(uri));
        } else {
            String destPath = StorageDirs.externalDirectory("mediaapp/media/video/sent") + File.separator + uniqueFileName;
            createNoMediaDir(StorageDirs.externalDirectory("mediaapp/media/video/sent") + File.separator);
            if (FileUtils.copyFile(srcfilePath, destPath)) {
                long rowID = ContentUris.parseId(uri);
                ContentValues values2 = new ContentValues();
                values2.put("thumb_image", "upload_progres");
                values2.put("media_url", destPath);
                context.getContentResolver().update(MyContentProviders.conversationUri, values2, "id"
                        + "=" + rowID, null);
                VideoMessageUploadService.startUpload(context, fromUserID
                        , toUserID, uniqueFileName, destPath, rowID);
            } else {
                Log.e(TAG, "Fail to copy file");
                updateThumbImageAsync(ContentUris.parseId(uri), context, "copy_failed");
            }
        }
    }

    /**
     * Stores an "audio" row, copies the recording into the audio "sent" directory and starts
     * AudioMessageUploadService tagged "aud"; no .nomedia marker is created for this directory.
     */
    public void sendAudioMessage(Context context, String fromUserID, String toUserID, String srcfilePath) {
        ContentValues values = new ContentValues();
        values.put("sender_id", fromUserID);
        values.put("receiver_id", toUserID);
        values.put("remote_user_id", toUserID);
        values.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentDateTime(), AppPreferences.getInstance().getValue("changehours"), AppPreferences.getInstance().getValue("changemin")));
        values.put("date_stamp", AppUtils.getCurrentDate());
        values.put("mimetype", "audio");
        values.put("glpath", srcfilePath);
        // Recording names get ".mp3" with no random token, unlike sendAudioFile.
        String uniqueFileName = FileNameFactory.createRecordingFileName() + ".mp3";
        Log.e(TAG, "Unique Video file Name =" + uniqueFileName);
        values.put("media_name", uniqueFileName);
        Uri uri = context.getContentResolver().insert(MyContentProviders.conversationUri, values);
        String destPath = StorageDirs.externalDirectory("mediaapp/media/mediaapp Audio/sent") + File.separator + uniqueFileName;
        if (FileUtils.copyFile(srcfilePath, destPath)) {
            long rowID = ContentUris.parseId(uri);
            ContentValues values2 = new ContentValues();
            values2.put("thumb_image", "compressed");
            values2.put("media_url", destPath);
            context.getContentResolver().update(MyContentProviders.conversationUri, values2, "id"
                    + "=" + rowID, null);
            AudioMessageUploadService.startUpload(context, fromUserID
                    , toUserID, uniqueFileName, destPath, rowID, "aud");
        } else {
            Log.e(TAG, "Fail to copy file");
            updateThumbImageAsync(ContentUris.parseId(uri), context, "copy_failed");
        }
    }

    /**
     * Contact counterpart of sendLocationMessage: the stored message is bare while the sent body
     * is prefixed with "con".
     */
    public void sendContactMessage(Context context, XmppConnectionManager xmppConnectionManager, String message,
                                   String senderId, String receiverId) {
        ContentValues values = new ContentValues();
        values.put("sender_id", senderId);
        values.put("receiver_id", receiverId);
        values.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentDateTime(), AppPreferences.getInstance().getValue("changehours"), AppPreferences.getInstance().getValue("changemin")));
        values.put("date_stamp", AppUtils.getCurrentDate());
        values.put("mimetype", "contact");
        values.put("message", message);
        values.put("remote_user_id", receiverId);
        // The receipt request is added after building, and its returned id is what delivery_s_id
        // keeps.
        Message mes1 = buildReceiptMessage("con" + message, senderId, receiverId);
        values.put("delivery_s_id", DeliveryReceiptRequest.addTo(mes1));
        Uri uri = context.getContentResolver().insert(MyContentProviders.conversationUri, values);
        Log.e("Contact Message", "con" + message);
        if (XmppConnectionManager.deliverMessage(receiverId, mes1)) {
            updateDeliveryStatus(context, ContentUris.parseId(uri), MessageStatus.sentStatus);
        } else {
            updateDeliveryStatus(context, ContentUris.parseId(uri), MessageStatus.unsentStatus);
        }
    }

    /**
     * Same flow as sendAudioMessage but with mimetype "audiofile", a random token in the name,
     * AudioUploadService and the tag "auf".
     */
    public void sendAudioFile(Context context, String fromUserID, String toUserID, String srcfilePath) {
        ContentValues values = new ContentValues();
        values.put("sender_id", fromUserID);
        values.put("receiver_id", toUserID);
        values.put("remote_user_id", toUserID);
        values.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentDateTime(), AppPreferences.getInstance().getValue("changehours"), AppPreferences.getInstance().getValue("changemin")));
        values.put("date_stamp", AppUtils.getCurrentDate());
        values.put("mimetype", "audiofile");
        values.put("glpath", srcfilePath);
        String uniqueFileName = FileNameFactory.createRecordingFileName() + AppUtils.generateRandomToken() + ".mp3";
        Log.e(TAG, "Unique Video file Name =" + uniqueFileName);
        values.put("media_name", uniqueFileName);
        Uri uri = context.getContentResolver().insert(MyContentProviders.conversationUri, values);
        String destPath = StorageDirs.externalDirectory("mediaapp/media/mediaapp Audio/sent") + File.separator + uniqueFileName;
        if (FileUtils.copyFile(srcfilePath, destPath)) {
            long rowID = ContentUris.parseId(uri);
            ContentValues values2 = new ContentValues();
            values2.put("thumb_image", "compressed");
            values2.put("media_url", destPath);
            context.getContentResolver().update(MyContentProviders.conversationUri, values2, "id"
                    + "=" + rowID, null);
            AudioUploadService.startUpload(context, fromUserID
                    , toUserID, uniqueFileName, destPath, rowID, "auf");
        } else {
            Log.e(TAG, "Fail to copy file");
            updateThumbImageAsync(ContentUris.parseId(uri), context, "copy_failed");
        }
    }


    /**
     * Returns how many rows were changed; rows whose message_state is "deleted" are excluded, so a
     * deleted or missing row yields 0. It uses the application-wide resolver because compressor
     * callbacks have no Context at hand.
     */
    public int updateThumbImage(Long rowID, String thumb_state) {
        ContentValues values2 = new ContentValues();
        values2.put("thumb_image", thumb_state);
        return HeyPickupApplication.getInstance().getContentResolver()
                .update(MyContentProviders.conversationUri, values2, "id" + "=" + rowID + " AND " + "message_state" + " IS NOT \"deleted\" ", null);

    }


    /**
     * Builds a chat-type stanza from sender to receiver carrying the given body; callers add the
     * receipt request afterwards.
     */
    public Message buildReceiptMessage(String message, String fromUserID, String toUserID) {
        Message mes1 = new Message();
        mes1.setFrom(fromUserID);
        mes1.setTo(toUserID);
        mes1.setBody(message);
        mes1.setType(Message.Type.chat);
        // The DeliveryReceipt extension is built from the stanza's own packet id, so it must be
        // created after the stanza.
        DeliveryReceipt dr = new DeliveryReceipt(mes1.getPacketID());
        mes1.addExtension(dr);
        return mes1;
    }


    /**
     * Synchronous write of delivery_status for one conversation row, selected by "id=" plus the
     * id.
     */
    public void updateDeliveryStatus(Context context, Long id, String deliveryStatus) {

        ContentValues updateValues = new ContentValues();
        updateValues.put("delivery_status", deliveryStatus);
        context.getContentResolver().update(MyContentProviders.conversationUri, updateValues, "id"
                + "=" + id, null);
    }

    /**
     * Sets the compressed file's destination in the video "sent" directory, reads the source
     * dimensions, then hands the rest to a background thread so the caller returns at once.
     */
    public void prepareVideoCompression(final Context context, final String srcfilePath, final String uniqueFileName, final long rowID) {
        Log.e(TAG, "input media file =" + srcfilePath);
        final String destPath = StorageDirs.externalDirectory("mediaapp/media/video/sent") + File.separator + uniqueFileName;
        createNoMediaDir(StorageDirs.externalDirectory("mediaapp/media/video/sent") + File.separator);
        // Passed through to compressVideo as the quality type.
        final int qualityType = 1;
        final Uri temp = Uri.parse(srcfilePath);
        // Width and height are read on the calling thread and captured for the worker.
        final int actualWidth = MediaUtils.getVideoWidth(temp);
        final int actualHeight = MediaUtils.getVideoHeight(temp);
        Log.e(TAG, "File InputBitrate: " + String.valueOf(MediaUtils.getBitrate(temp)) + ","
                + "File Width: " + actualWidth + ", File Height" + actualHeight);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values2 = new ContentValues();
                // link_desp records the destination path before compression starts; the failure
                // path writes it again.
                values2.put("link_desp", destPath);
                context.getContentResolver().update(MyContentProviders.conversationUri, values2, "id"
                        + "=" + rowID, null);
                compressVideo(rowID, srcfilePath, destPath, uniqueFileName, qualityType, actualWidth, actualHeight);
            }
        }).start();

    }

    /**
     * Reads the rotation, derives an output size and bitrate with computeOutputSize, and passes
     * the command array and paths to runCompression.
     */
    public void compressVideo(long rowID, String srcfilePath, String destPath, String uniqueFileName, int qualityType,
                                        int actualWidth, int actualHeight) {
        int fileRotation = MediaUtils.getRotation(Uri.parse(srcfilePath));
        String str[] = computeOutputSize(actualWidth, actualHeight, fileRotation, srcfilePath);
        Log.e(TAG, "output Bitrate :" + str[1]);
        Log.e(TAG, "output Width Height" + str[0]);
        // the compressor only takes the source and destination paths; the command array is passed along unused
        String[] complexCommand = {"-y", "-i", srcfilePath, "-s", str[0], "-crf", "23", "-r", "25", "-vcodec", "mpeg4", "-b", str[1], "-preset", "ultrafast", "-tune", "fastdecode","-strict", "-2", "-b:a", "45000", "-ac", "2", "-ar", "22050", destPath};
        runCompression(complexCommand, rowID, destPath, srcfilePath);
    }

    /**
     * Returns {size, bitrate}: size as "WxH" and the bitrate as a plain number, scaled down by
     * bands of the dimension chosen by rotation. For 1400x800 at rotation 0 that dimension is
     * 1400, so the size becomes 630x360 and a 4,000,000 bitrate becomes 2200000.
     */
    public String[] computeOutputSize(int width, int height, int rotation, String srcfilePath) {
        String str[] = new String[2];
        try {
            int videoHeight = pickRotatedDimension(rotation, width, height);
            int mVideoBitRate = MediaUtils.getBitrate(Uri.parse(srcfilePath));
            String strBitrate = "";
            // Heights above 720 are scaled to 45%, 60% or 80%; a 640x480 source at rotation 0
            // instead falls to the lower branch and becomes 576x432 at 80% bitrate.
            if (videoHeight > 720) {
                if (videoHeight > 1500) {
                    int mNewWidth = (width * 33) / 100;
                    int mNewHeight = (height * 33) / 100;
                    strBitrate = (mVideoBitRate * 43) / 100 + "";
                }
                if (videoHeight > 1280 && videoHeight < 1500) {
                    width = (width * 45) / 100;
                    height = (height * 45) / 100;
                    strBitrate = ((mVideoBitRate * 55) / 100) + "";
                } else if (videoHeight < 1280 && videoHeight > 1080) {
                    width = (width * 60) / 100;
                    height = (height * 60) / 100;
                    strBitrate = ((mVideoBitRate * 65) / 100) + "";
                } else {
                    width = (width * 80) / 100;
                    height = (height * 80) / 100;
                    strBitrate = (mVideoBitRate * 75) / 100 + "";
                }

            } else {
                // Below 240 the dimensions are kept and only the bitrate drops to 90%.
                if (videoHeight < 240) {
                    strBitrate = (mVideoBitRate * 90) / 100 + "";
                } else {
                    width = (width * 90) / 100;
                    height = (height * 90) / 100;
                    strBitrate = (mVideoBitRate * 80) / 100 + "";
                }
            }
            str[0] = width + "x" + height;
            // A bitrate string of three characters or fewer is replaced: a 900 source scaled to
            // 80% gives "720", which becomes "250k".
            if (strBitrate != null && strBitrate.length() > 3) {
                str[1] = strBitrate;
            } else {
                str[1] = 250 + "k";
            }

        } catch (
                Exception e
                )

        {
            // Any exception, such as from the bitrate lookup, yields the fixed fallback of 640x640
            // at "350k".
            str[0] = 640 + "x" + 640;
            str[1] = 350 + "k";
        }
        return str;
    }

    /**
     * Starts one asynchronous compression of srcfilePath into destPath at VideoQuality.MEDIUM for
     * this row; the callbacks keep the row's state in step.
     */
    public void runCompression(String cmdArr[], Long rowID, String destPath, String srcfilePath) {
        // Each progress tick rewrites "compressing", and ChatAdapter restarts compression when it
        // binds such a row: a row whose compression already runs is not compressed a second time.
        if (!compressingRows.add(rowID)) {
            return;
        }
        try {
            VideoCompressor.start(srcfilePath, destPath, new CompressionListener() {
                @Override
                public void onSuccess() {
                    // A successful row is not removed from compressingRows, so later calls for it
                    // return at once for the rest of the process.
                    onVideoCompressed(rowID, destPath);
                    Log.d("execFFmpegBinaryasd", "onSuccess: ");
                }

                @Override
                public void onFailure(String s) {
                    Log.d("execFFmpegBinaryasd", "onFailure: ");
                    // Removed before the row is marked, so a retry triggered by the "failed" state
                    // is not blocked by the guard above.
                    compressingRows.remove(rowID);
                    // Writes "failed", the destination path into link_desp and a retry count of 1
                    // into link_title.
                    updateVideoMessageState(rowID, "failed", 1, destPath, 1);
                }

                @Override
                public void onStart() {
                    Log.d("execFFmpegBinaryasd", "onStart: ");
                }

                @Override
                public void onProgress(float progress) {
                    Log.d("execFFmpegBinaryasd", "onProgress:  " + progress);
                    // Every tick rewrites the same state through the deleted-aware update, so a
                    // row deleted mid-compression stops changing.
                    updateThumbImage(rowID, "compressing");
                }

                @Override
                public void onCancelled() {
                    Log.d("execFFmpegBinaryasd", "onCancelled:  ");
                }
            }, VideoQuality.MEDIUM, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On a background thread, checks that the output file exists, marks the row "compressed",
     * stores the path as media_url, then starts the upload chosen by the row's mimetype.
     */
    public void onVideoCompressed(final long rowId, final String destPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File complressedFile = new File(destPath);
                if (complressedFile.exists()) {
                    Log.e(TAG, "File Compressed Successfully");
                    // Each step goes ahead only when exactly one row was updated; a deleted row
                    // stops here, so nothing is uploaded for it.
                    if (updateThumbImage(rowId, "compressed") == 1) {
                        int mediaUrluped = updateMediaUrl(rowId, destPath);
                        if (mediaUrluped == 1) {
                            // "video_message" rows go to VideoMessageUploadService, any other
                            // mimetype to VideoUploadService, both started with the application
                            // context.
                            if (getMimeType(rowId).equalsIgnoreCase("video_message")) {
                                VideoMessageUploadService.startUploadById(ContextUtils.getApplicationContext(), rowId, destPath);
                            } else {
                                VideoUploadService.startUploadById(ContextUtils.getApplicationContext(), rowId, destPath);
                            }
                        }
                    }
                }
            }
        }).

                start();
    }

    /**
     * Writes the state, path and retry count in one update; it does not skip deleted rows, unlike
     * updateThumbImage.
     */
    public void updateVideoMessageState(Long rowID, String thumb_state, int statusCode, String path, int retryCount) {
        ContentValues values = new ContentValues();
        values.put("thumb_image", thumb_state);
        values.put("link_desp", path);
        values.put("link_title", retryCount);
        HeyPickupApplication.getInstance().getContentResolver()
                .update(MyContentProviders.conversationUri, values, "id" + "=" + rowID, null);

    }

    /**
     * Returns the changed-row count, which onVideoCompressed requires to be 1 before starting the
     * upload.
     */
    public int updateMediaUrl(Long rowID, String path) {
        ContentValues values = new ContentValues();
        values.put("media_url", path);
        return HeyPickupApplication.getInstance().getContentResolver()
                .update(MyContentProviders.conversationUri, values, "id" + "=" + rowID, null);

    }

    /**
     * Reads the mimetype of the first row matching the id.
     */
    public String getMimeType(long id) {
        Cursor cursor = HeyPickupApplication.getInstance().getContentResolver()
                .query(MyContentProviders.conversationUri, ConversationTable.COLUMNS,
                        "id" + "=" + id, null, null);
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex("mimetype"));
    }

    /**
     * Creates the directory tree if needed and an empty ".nomedia" file in it, which tells
     * Android's media scanner to leave the directory's files out of the gallery; an IOException is
     * only printed.
     */
    public void createNoMediaDir(String destPath) {
        final File path = new File(destPath);
        path.mkdirs();
        // java.io.File drops a trailing separator, so a path already ending in one still gives a
        // single separator before ".nomedia".
        File file = new File(path + File.separator + ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
                Log.e(TAG, "no media File Created Succesfully");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // returns dim2 for a quarter-turn rotation (90 or 270), otherwise dim1
    public int pickRotatedDimension(int rotation, int dim1,
                                    int dim2) {
        switch (rotation) {
            case 0:
            case 180:
                return dim1;
            case 90:
            case 270:
                return dim2;
            default:
                return dim1;
        }
    }

}
