package com.brideto.brideto.Services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.brideto.brideto.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import app.prefs.AppPreferences;

/** Needs the backend stand-in of servers/start.sh: the profile photo goes up and comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePicUploadIntentServiceTest {

    @Test
    public void uploadedPhotoIsKeptUnderTheServersNameAndServedBack() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.put("phone", "+15550000001");
        // The picked photo is a 64 by 48 JPEG of one color.
        File picked = Host.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), 64, 48, Color.rgb(30, 136, 229));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfilePicUploadIntentService.class)
                .setAction("com.brideto.brideto.Services.action.FOO")
                .putExtra("com.brideto.brideto.Services.extra.Path", Uri.fromFile(picked));
        ProfilePicUploadIntentService service =
                Robolectric.buildIntentService(ProfilePicUploadIntentService.class, intent).create().get();
        // Called directly, so the service's own body runs on the test thread.
        service.onHandleIntent(intent);

        // The preference may be written by work posted to the main looper, so that looper is idled
        // every 50 ms for up to 15 s.
        long deadline = System.currentTimeMillis() + 15_000;
        while (prefs.get("profile_pic") == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String saved = prefs.get("profile_pic");
        assertNotNull(saved);
        // profile_pic holds a local path whose file name is the one the server chose.
        File local = new File(saved);
        assertTrue(local.isFile());

        // The server serves the photo under that name plus ".jpeg". Equal bytes show the local
        // copy is exactly what the server kept.
        try (InputStream served = new URL("https://media.example/webpath2/" + local.getName() + ".jpeg").openStream()) {
            assertArrayEquals(Files.readAllBytes(local.toPath()), served.readAllBytes());
        }
    }
}
