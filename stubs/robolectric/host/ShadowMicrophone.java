/*
 * Stand-in for the device's microphone behind MediaRecorder, part of the Android host: Robolectric's
 * recorder writes nothing. stop() writes the time since start() (the host's clock, SystemClock) as silence
 * to the output file: a WAV file, 16-bit PCM mono at the recorder's sampling rate (8000 Hz when none was
 * set). Registered for every run in robolectric.properties.
 */
package host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.elapsedRealtime();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        int rate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 8000;
        int dataBytes = (int) ((SystemClock.elapsedRealtime() - startedAt) * rate / 1000) * 2;
        // Always a WAV file, whatever output format and encoder the app set; a device's recorder
        // uses them.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataBytes);
        try (OutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(header.array());
            out.write(new byte[dataBytes]);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the recording to " + getOutputPath(), e);
        }
    }
}
