// Stand-in for the Android Support Library's ExifInterface (com.android.support:exifinterface, not
// served here), which Picasso reads a file's orientation with. Its successor under AndroidX
// (androidx.exifinterface, served) does the work; only the constructor Picasso calls is added.
package android.support.media;

import java.io.IOException;

public class ExifInterface extends androidx.exifinterface.media.ExifInterface {

    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
