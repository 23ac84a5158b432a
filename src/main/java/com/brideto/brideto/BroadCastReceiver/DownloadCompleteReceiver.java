/*
 * Finishes downloads started through Android's DownloadManager. When a completion broadcast
 * arrives, a background thread reads the download's status, then finds its row in the app's
 * download queue provider by download_reference_id. A successful download is moved into the
 * conversation or statuses provider, and its queue row is deleted. A failure that cannot resume or
 * is unknown removes the partial file and re-enqueues the download, recording file_error once the
 * retry count reaches three. A lack of space is recorded at once. Rows with a message_id update
 * that existing conversation row; rows without one get a new row inserted.
 */
package com.brideto.brideto.BroadCastReceiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.ContentProviders.MyContentProviders;

import app.constants.MessageStatus;
import app.model.DownloadQueueTable;
import app.gallery.util.AppUtils;
import app.prefs.AppPreferences;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * Set from the system service each time a download is queried or enqueued, so it carries no
     * state between broadcasts.
     */
    DownloadManager downloadManager;

    /**
     * Returns a cursor over download queue rows whose download_reference_id equals the given
     * DownloadManager id. The id is passed as a selection argument rather than written into the
     * clause text, and the caller positions and reads the cursor.
     */
    public Cursor queryByReferenceId(long reference_id) {
        ContentResolver cr = HeyPickupApplication.getInstance().getContentResolver();
        Cursor cursor = null;
        String selectionClause = "download_reference_id= ?";
        String[] selectionArgs = new String[]{String.valueOf(reference_id)};
        cursor = cr.query(MyContentProviders.downloadQueueUri, DownloadQueueTable.COLUMNS, selectionClause, selectionArgs, null);
        return cursor;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The id defaults to -1 when the extra is absent. If no download has the id, the query
        // below is empty and handleDownloadComplete does nothing.
        final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // onReceive runs on the main thread, so the provider queries, inserts and file deletion
        // are moved onto a new thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                handleDownloadComplete(downloadId, intent);
            }
        });
        t.start();
    }

    private void handleDownloadComplete(long downloadId, Intent intent) {
        downloadManager = (DownloadManager) HeyPickupApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        intent.getExtras();
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        // Filtering by id yields at most one row. Statuses other than successful or failed reach
        // the switch without a matching case and are ignored.
        Cursor c = downloadManager.query(q);

        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // a failed download tells why in COLUMN_REASON, whose codes the cases below name
            if (status == DownloadManager.STATUS_FAILED) {
                status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
            }
            // Failure reason codes such as ERROR_UNKNOWN are distinct from STATUS_SUCCESSFUL, so
            // one switch covers both success and the chosen failure reasons. Any other reason
            // matches no case.
            switch (status) {
                //download is successful
                case DownloadManager.STATUS_SUCCESSFUL: {
                    Cursor cursor = null;
                    cursor = queryByReferenceId(downloadId);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            Long id = cursor.getLong(cursor.getColumnIndex("id"));
                            Long referenceId = cursor.getLong(cursor.getColumnIndex("download_reference_id"));
                            if (referenceId == downloadId) {
                                String rowId = cursor.getString(cursor.getColumnIndex("message_id"));
                                // A null message_id means no conversation row exists yet for this
                                // media, so one is created. Otherwise the existing row with that
                                // id is pointed at the downloaded file.
                                if (rowId == null) {
                                    String media_url = cursor.getString(cursor.getColumnIndex("media_path"));
                                    String mimetype = cursor.getString(cursor.getColumnIndex("mimetype"));
                                    String sender_id = cursor.getString(cursor.getColumnIndex("send_from"));
                                    String server_url = cursor.getString(cursor.getColumnIndex("download_url"));
                                    String delivery_s_Id = cursor.getString(cursor.getColumnIndex("delivery_s_id"));
                                    // Only the mimetype markers status_img and status_vid route to
                                    // the statuses provider; any other value becomes a
                                    // conversation message.
                                    if (mimetype.equalsIgnoreCase("status_img") || mimetype.equalsIgnoreCase("status_vid")) {
                                        insertStatusMedia(mimetype, sender_id, media_url, server_url, delivery_s_Id);
                                    } else {
                                        insertReceivedMedia(mimetype, sender_id, media_url, server_url, delivery_s_Id);
                                    }
                                    // The queue row is removed only after the media has been
                                    // recorded.
                                    deleteDownloadRecord((id));
                                } else {
                                    updateMediaUrl(cursor.getString(cursor.getColumnIndex("media_path")), Long.parseLong(rowId));
                                    deleteDownloadRecord((id));
                                }
                            }
                        }
                    }
                    break;
                }
                //on these errors delete the partial file and retry the download
                case DownloadManager.ERROR_CANNOT_RESUME:
                case DownloadManager.ERROR_UNKNOWN: {
                    Cursor cursor = null;
                    cursor = queryByReferenceId(downloadId);

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            Long id = cursor.getLong(cursor.getColumnIndex("id"));
                            Long referenceId = cursor.getLong(cursor.getColumnIndex("download_reference_id"));
                            if (referenceId == downloadId) {
                                String media_url = cursor.getString(cursor.getColumnIndex("media_path"));
                                // The partial file at media_path is removed before retrying. If it
                                // exists but cannot be deleted, neither a retry nor a failure is
                                // recorded, and the queue row stays as it is.
                                File dFile = new File(media_url);
                                if (dFile.exists()) {
                                    if (dFile.delete()) {
                                        retryOrFail(cursor, id);
                                    }
                                } else {
                                    retryOrFail(cursor, id);
                                }
                            }
                        }

                    }
                    break;
                }
                //not enough storage: record the failure and drop the queue entry
                case DownloadManager.ERROR_INSUFFICIENT_SPACE: {
                    Cursor cursor = null;
                    cursor = queryByReferenceId(downloadId);
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            final Long id = cursor.getLong(cursor.getColumnIndex("id"));
                            Long referenceId = cursor.getLong(cursor.getColumnIndex("download_reference_id"));
                            if (referenceId == downloadId) {
                                String rowId = cursor.getString(cursor.getColumnIndex("message_id"));
                                if (rowId == null) {
                                    String media_url = cursor.getString(cursor.getColumnIndex("media_path"));
                                    String mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
                                    String sender_id = cursor.getString(cursor.getColumnIndex("send_from"));
                                    String dir_type = cursor.getString(cursor.getColumnIndex("dir_type"));
                                    String media_name = cursor.getString(cursor.getColumnIndex("media_name"));
                                    String download_url = cursor.getString(cursor.getColumnIndex("download_url"));
                                    String delivery_s_Id = cursor.getString(cursor.getColumnIndex("delivery_s_id"));
                                    // The queue row's dir_type goes into the link parameter, and
                                    // insufficient_storage_failed goes into thumb_image, so the
                                    // new conversation row carries the failure state.
                                    insertMediaRecord("insufficient_storage_failed", sender_id, media_url, mimeType, dir_type, download_url, media_name, delivery_s_Id);
                                    deleteDownloadRecord(id);
                                } else {
                                    // For an existing message, only its thumb_image state changes.
                                    updateThumbImage("insufficient_storage_failed", Long.parseLong(rowId));
                                    deleteDownloadRecord(id);
                                }
                            }

                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sets the thumb_image column on the conversation row with the given id. That column holds a
     * download state such as downloaded, file_error or insufficient_storage_failed.
     */
    public void updateThumbImage(String state, long id) {
        ContentValues cv = new ContentValues();
        cv.put("thumb_image", state);
        HeyPickupApplication.getInstance().getContentResolver().update(MyContentProviders.conversationUri, cv, "id=" + id, null);
    }

    /**
     * Inserts a conversation row for received media. media_url and glpath are both set to the
     * local path, and the sender fills both sender_id and remote_user_id. The receiver is the
     * current user from AppPreferences.
     */
    public Uri insertReceivedMedia(String mimeType, String senderId, String media_url, String server_url, String delivery_s_Id) {

        ContentValues values = new ContentValues();
        values.put("media_url", media_url);
        values.put("glpath", media_url);
        values.put("mimetype", mimeType);
        values.put("sender_id", senderId);
        values.put("remote_user_id", senderId);
        values.put("thumb_image", "downloaded");
        values.put("delivery_status", MessageStatus.unreadStatus);
        values.put("delivery_s_id", delivery_s_Id);
        values.put("server_url", server_url);
        values.put("receiver_id", AppPreferences.getInstance().getUserId());
        // time_stamp is the current time shifted by the changehours and changemin offsets that
        // TimeTickReceiver stores.
        values.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentTime(), AppPreferences.getInstance().getInt("changehours"), AppPreferences.getInstance().getInt("changemin")));
        values.put("date_stamp", AppUtils.getCurrentDate());
        Uri uri = HeyPickupApplication.getInstance().getContentResolver().insert(MyContentProviders.conversationUri, values);
        return uri;
    }

    /**
     * Expects the cursor to be on the queue row for id. It retries while download_count is below
     * 3: for example, a stored 2 is re-enqueued and becomes 3, and the next failure then records
     * file_error and deletes the queue row. The two branches retry the same way and differ only in
     * how the failure is recorded.
     */
    public void retryOrFail(Cursor cursor, long id) {
        String rowId = cursor.getString(cursor.getColumnIndex("message_id"));
        if (rowId == null) {
            String downloadCount = cursor.getString(cursor.getColumnIndex("download_count"));
            // download_count is read as text and parsed, so a non-numeric value throws
            // NumberFormatException.
            int downLoadCount = Integer.parseInt(downloadCount);
            if (downLoadCount < 3) {
                String downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
                String dir_type = cursor.getString(cursor.getColumnIndex("dir_type"));
                String media_name = cursor.getString(cursor.getColumnIndex("media_name"));
                long ref_id = enqueueDownload(downloadUrl, media_name, dir_type);
                // The new DownloadManager id replaces the old reference id, so the broadcast for
                // the retried download finds this same row.
                updateDownloadRetry(id, ref_id, Integer.parseInt(downloadCount));
            } else {
                String media_url = cursor.getString(cursor.getColumnIndex("media_path"));
                String mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
                String sender_id = cursor.getString(cursor.getColumnIndex("send_from"));
                String dir_type = cursor.getString(cursor.getColumnIndex("dir_type"));
                String media_name = cursor.getString(cursor.getColumnIndex("media_name"));
                String download_url = cursor.getString(cursor.getColumnIndex("download_url"));
                String delivery_s_Id = cursor.getString(cursor.getColumnIndex("delivery_s_id"));
                // With no message to update, a new conversation row records the file_error state.
                insertMediaRecord("file_error", sender_id, media_url, mimeType, dir_type, download_url, media_name, delivery_s_Id);
                deleteDownloadRecord(id);
            }
        } else {
            String downloadCount = cursor.getString(cursor.getColumnIndex("download_count"));
            int downLoadCount = Integer.parseInt(downloadCount);
            if (downLoadCount < 3) {
                String downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
                String dir_type = cursor.getString(cursor.getColumnIndex("dir_type"));
                String media_name = cursor.getString(cursor.getColumnIndex("media_name"));
                long ref_id = enqueueDownload(downloadUrl, media_name, dir_type);
                updateDownloadRetry(id, ref_id, Integer.parseInt(downloadCount));
            } else {
                updateThumbImage("file_error", Long.parseLong(rowId));
                deleteDownloadRecord(id);
            }
        }
    }

    /**
     * Stores the new download id and increments the count passed in; for example, 1 becomes 2.
     */
    public void updateDownloadRetry(long id, long ref_id, int download_count) {
        ContentValues cv = new ContentValues();
        cv.put("download_reference_id", ref_id);
        cv.put("download_count", download_count + 1);
        HeyPickupApplication.getInstance().getContentResolver().update(MyContentProviders.downloadQueueUri, cv, "id=" + id, null);
    }

    /**
     * Queues fileName into the public external directory named by dir_type, over Wi-Fi or mobile
     * data and hidden from the system Downloads UI. It returns the id that the completion
     * broadcast will later carry.
     */
    private long enqueueDownload(String downloadUrl, String fileName, String dir_type) {
        downloadManager = (DownloadManager) HeyPickupApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(false);
        request.setTitle("Data Download");
        request.setDescription("Android Data download using DownloadManager.");
        request.setDestinationInExternalPublicDir(dir_type, fileName);
        return downloadManager.enqueue(request);
    }

    /**
     * Removes the download queue row by its own id column, not by the DownloadManager reference
     * id.
     */
    public void deleteDownloadRecord(long id) {
        HeyPickupApplication.getInstance().getContentResolver().delete(MyContentProviders.downloadQueueUri, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Inserts a downloaded status into the statuses provider. set_time is now and exp_time comes
     * from AppUtils.getExpiryTimeMillis, both formatted by AppUtils.formatTimestamp.
     */
    public Uri insertStatusMedia(String mimeType, String senderId, String media_url, String server_url, String delivery_s_Id) {
        ContentValues values = new ContentValues();
        values.put("status_media_path", media_url);
        values.put("mimetype", mimeType);
        values.put("sender_id", senderId);
        values.put("status_state", "downloaded");
        values.put("delivery_s", MessageStatus.unreadStatus);
        values.put("delivery_s_id", delivery_s_Id);
        values.put("status_download_url", server_url);
        values.put("set_time", AppUtils.formatTimestamp(AppUtils.getCurrentTimeMillis()));
        values.put("exp_time", AppUtils.formatTimestamp(AppUtils.getExpiryTimeMillis()));
        Uri uri = HeyPickupApplication.getInstance().getContentResolver().insert(MyContentProviders.statusesUri, values);
        return uri;
    }

    /**
     * Points an existing conversation row at the downloaded file and marks its thumb_image as
     * downloaded.
     */
    public void updateMediaUrl(String media_path, long id) {
        ContentValues cv = new ContentValues();
        cv.put("media_url", media_path);
        cv.put("glpath", media_path);
        cv.put("thumb_image", "downloaded");
        HeyPickupApplication.getInstance().getContentResolver().update(MyContentProviders.conversationUri, cv, "id=" + id, null);

    }

    /**
     * Inserts a conversation row that records a download state in thumb_image. media_url and
     * server_url get the remote url, glpath gets the local path, and link goes into link_title.
     */
    public void insertMediaRecord(String thumb, String senderId, String media_url, String mimeType, String link, String server_url, String media_name, String delivery_s_Id) {

        ContentValues values = new ContentValues();
        values.put("media_url", server_url);
        values.put("glpath", media_url);
        values.put("delivery_status", MessageStatus.unreadStatus);
        values.put("link_title", link);
        values.put("thumb_image", thumb);
        values.put("media_name", media_name);
        values.put("server_url", server_url);
        values.put("mimetype", mimeType);
        values.put("sender_id", senderId);
        values.put("remote_user_id", senderId);
        values.put("delivery_s_id", delivery_s_Id);
        values.put("receiver_id", AppPreferences.getInstance().getUserId());
        values.put("time_stamp", AppUtils.addTimeOffset(AppUtils.getCurrentTime(), AppPreferences.getInstance().getInt("changehours"), AppPreferences.getInstance().getInt("changemin")));
        values.put("date_stamp", AppUtils.getCurrentDate());
        HeyPickupApplication.getInstance().getContentResolver().insert(MyContentProviders.conversationUri, values);
    }


}
