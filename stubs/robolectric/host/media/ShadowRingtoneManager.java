// Stand-in (Robolectric shadow) for the device's ringtones.
package host.media;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the device's ringtones: any ringtone asked for is a silent one (Robolectric has none). */
@Implements(RingtoneManager.class)
public class ShadowRingtoneManager {

    @Implementation
    protected static Ringtone getRingtone(Context context, Uri ringtoneUri) {
        // Ignores the Uri; every ringtone is silent.
        return new Ringtone(context, false);
    }
}
