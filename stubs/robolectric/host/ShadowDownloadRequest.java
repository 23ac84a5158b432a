/*
 * Part of the download-service stand-in (see ShadowDownloadService): a download request's public
 * destination is Environment.getExternalStorageDirectory()/dir/name, with its folders made, as on a device
 * with shared storage. Robolectric's version accepts only the standard public folders and roots them
 * elsewhere. Registered for every run in robolectric.properties.
 */
package host;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;

@Implements(DownloadManager.Request.class)
public class ShadowDownloadRequest {

    @RealObject
    private DownloadManager.Request realRequest;

    @Implementation
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File folder = new File(Environment.getExternalStorageDirectory(), dirType);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalStateException("Unable to create directory: " + folder.getAbsolutePath());
        }
        return realRequest.setDestinationUri(Uri.fromFile(new File(folder, subPath)));
    }
}
