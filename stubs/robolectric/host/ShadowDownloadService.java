/*
 * Stand-in for Android's download service (DownloadManager), part of the Android host, which Robolectric
 * only records. enqueue() GETs the request's Uri on a worker thread (HTTPS through the JVM's hosts file and
 * trust store) into the request's destination file, then sends ACTION_DOWNLOAD_COMPLETE with
 * EXTRA_DOWNLOAD_ID to the app's package on the main looper. query() by id answers COLUMN_STATUS as a device
 * does (pending, running, successful or failed) and, for a failed download, COLUMN_REASON: the HTTP status
 * of an answer that is not 2xx, ERROR_HTTP_DATA_ERROR when the transfer broke, ERROR_FILE_ERROR when the
 * file could not be written. ShadowDownloadRequest gives the destination. Registered for every run in
 * robolectric.properties.
 */
package host;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(DownloadManager.class)
public class ShadowDownloadService {

    private static final AtomicLong lastId = new AtomicLong();
    private static final Map<Long, Download> downloads = new ConcurrentHashMap<>();

    private static class Download {
        final Uri uri;
        final File destination;
        volatile int status = DownloadManager.STATUS_PENDING;
        volatile int reason;
        volatile long bytes;

        Download(Uri uri, File destination) {
            this.uri = uri;
            this.destination = destination;
        }
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        Uri uri = ReflectionHelpers.getField(request, "mUri");
        Uri destination = ReflectionHelpers.getField(request, "mDestinationUri");
        long id = lastId.incrementAndGet();
        // A request with no destination throws here; a device saves it to its download cache.
        Download download = new Download(uri, new File(destination.getPath()));
        downloads.put(id, download);
        new Thread(() -> {
            fetch(download);
            Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(complete));
        }, "download-" + id).start();
        return id;
    }

    private static void fetch(Download download) {
        download.status = DownloadManager.STATUS_RUNNING;
        HttpURLConnection connection = null;
        try {
            // A redirect between http and https is not followed here, though a device follows it.
            connection = (HttpURLConnection) new URL(download.uri.toString()).openConnection();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                fail(download, code);
                return;
            }
            OutputStream out;
            try {
                out = new FileOutputStream(download.destination);
            } catch (IOException e) {
                fail(download, DownloadManager.ERROR_FILE_ERROR);
                return;
            }
            try (InputStream in = connection.getInputStream(); OutputStream file = out) {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    file.write(buffer, 0, n);
                    download.bytes += n;
                }
            }
            download.status = DownloadManager.STATUS_SUCCESSFUL;
        } catch (IOException e) {
            fail(download, DownloadManager.ERROR_HTTP_DATA_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void fail(Download download, int reason) {
        download.destination.delete();
        download.reason = reason;
        download.status = DownloadManager.STATUS_FAILED;
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        // Only ids filter; a status filter is ignored, and a device's cursor has more columns,
        // such as COLUMN_TITLE.
        long[] ids = ReflectionHelpers.getField(query, "mIds");
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_URI,
                DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
        for (Map.Entry<Long, Download> entry : downloads.entrySet()) {
            Download download = entry.getValue();
            if (ids == null || contains(ids, entry.getKey())) {
                cursor.addRow(new Object[]{entry.getKey(), download.uri.toString(), Uri.fromFile(download.destination).toString(),
                        download.status, download.reason, download.bytes});
            }
        }
        return cursor;
    }

    private static boolean contains(long[] ids, long id) {
        for (long each : ids) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }
}
