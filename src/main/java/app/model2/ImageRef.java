package app.model2;

import android.net.Uri;

/**
 * EventBus event telling the screens that show the profile picture that it changed. Index 1 is
 * the profile picture; Uri.EMPTY means the picture was removed.
 */
public class ImageRef {
    /**
     * Public and mutable; a receiver that changes them changes the shared event.
     */
    public int index;
    public Uri uri;

    public ImageRef(int index, Uri uri) {
        this.index = index;
        this.uri = uri;
    }
}
