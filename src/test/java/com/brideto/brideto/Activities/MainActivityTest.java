package com.brideto.brideto.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.brideto.brideto.Host;
import com.brideto.brideto.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The crop sample: a picture from the gallery or the camera, cropped to 16:9 at most 300x200, shown in the circle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void galleryPictureIsCroppedAndShownAndACameraPhotoIsCropped() throws Exception {
        Host.startProcess();
        Application app = RuntimeEnvironment.getApplication();
        Host.installGallery();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();

        ImageView imgpic = activity.findViewById(R.id.imgpic);
        imgpic.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The picture chooser is started for result with request code 200.
        assertEquals(200, chooser.requestCode);
        File photo = Host.writeJpeg(new File(app.getCacheDir(), "photo.jpg"), 640, 480, Color.rgb(67, 160, 71));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The pick leads straight to the crop screen, started for result.
        assertEquals(69, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // 640x480 cropped to 16:9 gives 640x360, and that is scaled to at most 300 wide: 300 × 9 /
        // 16 = 168.75, which rounds to 169.
        Bitmap cropped = BitmapFactory.decodeFile(new File(app.getCacheDir(), "crop.png").getPath());
        assertEquals(300, cropped.getWidth());
        assertEquals(169, cropped.getHeight());
        assertTrue(Host.await(() -> imgpic.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) imgpic.getDrawable()).getBitmap().getWidth() == 300
                && ((BitmapDrawable) imgpic.getDrawable()).getBitmap().getHeight() == 169, 10_000));

        // A camera app writes its photo to the chooser's EXTRA_OUTPUT file and returns no data.
        imgpic.performClick();
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Portrait 480x640, so the crop has to handle the other orientation too. The file name and
        // folder must match what the chooser gave as EXTRA_OUTPUT.
        Host.writeJpeg(new File(activity.getExternalCacheDir(), "pickImageResult.jpeg"), 480, 640, Color.BLUE);
        // No data intent at all, so the activity must fall back to the EXTRA_OUTPUT file.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        crop = shadowOf(activity).getNextStartedActivityForResult();
        cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
    }
}
