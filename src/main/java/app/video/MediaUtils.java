package app.video;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.brideto.brideto.Activities.HeyPickupApplication;

/**
 * Reads video metadata (size, bitrate, rotation) with MediaMetadataRetriever before a video is
 * compressed. The Uri may be a plain path (Uri.parse of a file path), a file:// or a content://
 * Uri. Values that cannot be read come back as 0.
 */
public class MediaUtils {

    private static final String TAG = MediaUtils.class.getSimpleName();

    public static int getVideoWidth(Uri uri) {
        return readInt(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public static int getVideoHeight(Uri uri) {
        return readInt(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    /** Bitrate in bits per second. */
    public static int getBitrate(Uri uri) {
        return readInt(uri, MediaMetadataRetriever.METADATA_KEY_BITRATE);
    }

    /** Rotation in degrees: 0, 90, 180 or 270. */
    public static int getRotation(Uri uri) {
        return readInt(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    /**
     * Checks that the media can be opened and read before work starts on it; logs when it cannot.
     */
    public static void prepareMedia(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setSource(retriever, uri);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot read media " + uri + ": " + e.getMessage());
        } finally {
            release(retriever);
        }
    }

    private static int readInt(Uri uri, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setSource(retriever, uri);
            String value = retriever.extractMetadata(key);
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot read metadata of " + uri + ": " + e.getMessage());
            return 0;
        } finally {
            release(retriever);
        }
    }

    private static void setSource(MediaMetadataRetriever retriever, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            retriever.setDataSource(uri.getPath());
        } else {
            retriever.setDataSource(HeyPickupApplication.getInstance(), uri);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // release() declares IOException on newer platforms; nothing to do here.
        }
    }
}
