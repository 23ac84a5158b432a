// Stand-in for the device's media engine behind android.media.MediaPlayer, a Robolectric shadow:
// Robolectric's player refuses every source it has not been told about (MediaPlayer.create gives
// null); this one opens any readable file, resource or content Uri and gives its length, an MP4's
// from its movie header (isoparser), a WAV's from its header, 0 for other files.
package host;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.MemoryDataSourceImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(MediaPlayer.class)
public class MediaEngine extends ShadowMediaPlayer {

    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null) {
            byte[] media = read(ReflectionHelpers.getField(dataSource, "dataSource"));
            // An unreadable source stays unregistered, so Robolectric's refusal still applies to
            // it.
            if (media != null) {
                addMediaInfo(dataSource, new MediaInfo(lengthMillis(media), 0));
            }
        }
        super.doSetDataSource(dataSource);
    }

    /**
     * The bytes of a path, file Uri, content Uri or android.resource Uri; null if unreadable.
     */
    private static byte[] read(String source) {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse(source);
        try (InputStream in = uri.getScheme() == null ? new FileInputStream(source)
                : "android.resource".equals(uri.getScheme())
                ? context.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()))
                : context.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static int lengthMillis(byte[] media) {
        ByteBuffer data = ByteBuffer.wrap(media).order(ByteOrder.LITTLE_ENDIAN);
        if (media.length >= 12 && data.getInt(0) == 0x46464952 && data.getInt(8) == 0x45564157) {
            // RIFF/WAVE: the byte rate is in the "fmt " chunk, the length of the sound in "data"
            int byteRate = 0;
            for (int at = 12; at + 8 <= media.length; at += 8 + ((data.getInt(at + 4) + 1) & ~1)) {
                if (data.getInt(at) == 0x20746d66) {
                    byteRate = data.getInt(at + 16);
                } else if (data.getInt(at) == 0x61746164 && byteRate > 0) {
                    return (int) (data.getInt(at + 4) * 1000L / byteRate);
                }
            }
            return 0;
        }
        try (IsoFile mp4 = new IsoFile(new MemoryDataSourceImpl(media))) {
            MovieHeaderBox header = mp4.getMovieBox() == null ? null : mp4.getMovieBox().getMovieHeaderBox();
            return header == null ? 0 : (int) (header.getDuration() * 1000 / header.getTimescale());
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
