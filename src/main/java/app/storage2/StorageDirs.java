package app.storage2;

import android.os.Environment;

import java.io.File;

/**
 * Resolves the app's media folders on external storage, such as "heypickup/media/heypickup
 * images/sent" (received and sent media) or "mediaapp/media/video/sent" (copies made before
 * upload). Each caller names its own folder.
 */
public class StorageDirs {

    /**
     * The absolute path of the folder under the external storage root, created if missing so
     * callers can write into it at once.
     */
    public static String externalDirectory(String relativePath) {
        // relativePath may have several levels. mkdirs creates every missing parent, e.g. "media"
        // and "media/video" for "media/video/sent".
        File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
