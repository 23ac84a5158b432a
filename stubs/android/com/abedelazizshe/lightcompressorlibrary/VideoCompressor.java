// Stand-in for the LightCompressor library (not served here): only the members this app calls.
// It does not re-encode: it copies the source video to the destination on a worker thread and
// reports start, progress and the result to the listener as the library would.
package com.abedelazizshe.lightcompressorlibrary;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompressor {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private VideoCompressor() {
    }

    /**
     * "Compresses" srcPath into destPath. quality, isMinBitRateEnabled and keepOriginalResolution
     * would steer the encoder; the copy ignores them.
     */
    public static void start(final String srcPath, final String destPath, final CompressionListener listener,
                             VideoQuality quality, boolean isMinBitRateEnabled, boolean keepOriginalResolution) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                File source = new File(srcPath);
                try (InputStream in = new FileInputStream(source);
                     OutputStream out = new FileOutputStream(destPath)) {
                    long total = Math.max(1, source.length());
                    long done = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        int percent = (int) Math.min(100, done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(percent);
                        }
                    }
                } catch (IOException e) {
                    error = e.toString();
                }
                final String failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(failure);
                        }
                    }
                });
            }
        }, "VideoCompressor").start();
    }
}
