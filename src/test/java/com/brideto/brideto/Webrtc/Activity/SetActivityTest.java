package com.brideto.brideto.Webrtc.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brideto.brideto.Activities.MainMenuActivity;
import com.brideto.brideto.Host;
import com.brideto.brideto.R;
import com.brideto.brideto.Services.ProfilePicUploadIntentService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.karumi.dexter.DexterActivity;
import com.yalantis.ucrop.UCropActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.model2.ImageRef;
import app.prefs.AppPreferences;

/** J25: Settings from the More tab, the profile photo and its removal, the language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetActivityTest {

    @Test
    public void pickedPhotoIsCroppedShownAndSentForUpload() throws Exception {
        Host.startProcess();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.saveString("name", "Alice");
        prefs.saveString("phone", "+15550000001");
        Host.installGallery();

        ActivityController<MainMenuActivity> main = Robolectric.buildActivity(MainMenuActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), settings.getComponent().getClassName());
        // Stopped as it would be under the settings screen; restarted further down.
        main.pause().stop();

        ActivityController<SetActivity> screen = Robolectric.buildActivity(SetActivity.class, settings).setup();
        SetActivity activity = screen.get();
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.setting_profile_name)).getText().toString());
        assertEquals("+15550000001", settingsList(activity).findPreference("phonenumber").getSummary());
        // No ad views are added to the settings screen.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ll_adview_settings)).getChildCount());

        activity.findViewById(R.id.profile_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
        // The gallery tap goes through Dexter's permission screen first, started from the
        // application.
        Intent dexter = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity permissions = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One result for each requested permission; the array must be as long as
        // requestedPermissions.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Lets the permission result reach its listener, which then starts the chooser.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        Intent picked = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.gallery", picked.getPackage());
        // 640 x 480 source photo.
        File photo = Host.writeJpeg(new File(app.getCacheDir(), "photo.jpg"), 640, 480, Color.rgb(30, 136, 229));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // 69 is the request code uCrop uses for its crop screen.
        assertEquals(69, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The result goes to the recreated instance, so it must not depend on state kept only in
        // fields.
        activity = screen.recreate().get();   // the settings were recreated while the crop screen was open
        activity.onActivityResult(crop.requestCode, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Uri cropped = shadowOf(cropper).getResultIntent().getData();
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), size);
        assertEquals(640, size.outWidth);
        // The crop keeps the width and cuts the height to 16:9: 640 * 9 / 16 = 360.
        assertEquals(360, size.outHeight);
        assertEquals(cropped.toString(), prefs.getString("profile_pic"));
        Intent upload;
        // Skips the other started services; if the upload service was never started, this ends in
        // a NullPointerException.
        do {
            upload = shadowOf(app).getNextStartedService();
        } while (!upload.getComponent().getClassName().equals(ProfilePicUploadIntentService.class.getName()));
        assertEquals(cropped, upload.getParcelableExtra("com.brideto.brideto.Services.extra.Path"));
        // Cleared so that the next started activity is the one the photo tap opens.
        shadowOf(app).clearNextStartedActivities();
        activity.profileImageView.performClick();
        assertEquals(cropped.toString(), shadowOf(app).getNextStartedActivity().getStringExtra("profile_path"));

        activity.finish();
        main.restart().start().resume();
        assertEquals(cropped, EventBus.getDefault().getStickyEvent(ImageRef.class).uri);
        ImageView shown = main.get().findViewById(R.id.profilePic);
        // Picasso hands its results over after 200 ms of the (paused) clock.
        assertTrue(Host.await(() -> {
            // Each round advances the paused clock by 100 ms, so two rounds cover Picasso's 200
            // ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A width of 640 tells the cropped photo apart from any placeholder.
            return shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 640;
        }, 10_000));
        shadowOf(app).clearNextStartedActivities();
        main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.profilePic).performClick();
        assertEquals(cropped.toString(), shadowOf(app).getNextStartedActivity().getStringExtra("profile_path"));
        // Done last, so that rebuilding the More tab's view must not fail.
        main.recreate();   // the device turned: the More tab's view is built again
    }

    @Test
    public void removedPhotoBecomesTheNoPhotoMarkerOnTheBackend() throws Exception {
        Host.startProcess();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.saveString("phone", "+15550000001");
        // The path names a file that is never written.
        prefs.saveString("profile_pic", new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg").getPath());
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();

        activity.findViewById(R.id.profile_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        activity.profileImageView.performClick();
        assertEquals("No profile photo", ShadowToast.getTextOfLatestToast());
        // The services started by the removal are the ones that reach the backend.
        Host.runStartedServices();

        assertTrue(Host.await(() -> "Brideto_no_photo".equals(prefs.getString("profile_pic")), 15_000));
    }

    @Test
    public void uzbekIsSavedAsUzAndPreselectedAfterTheRestart() throws Exception {
        Host.startProcess();
        AppPreferences.getInstance().saveString("phone", "+15550000001");
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();

        clickPreference(activity, "Languages");
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = languages.getListView();
        // Checked first, so a change to the list fails here instead of picking another language.
        assertEquals("Uzbek", names.getAdapter().getItem(37));
        names.performItemClick(null, 37, 37);
        languages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("uz", AppPreferences.getInstance().getString("lang_pre"));
        // The screen finishes and starts itself again to apply the language.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), restart.getComponent().getClassName());
        SetActivity restarted = Robolectric.buildActivity(SetActivity.class, restart).setup().get();
        clickPreference(restarted, "Languages");
        assertEquals(37, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    private static PreferenceFragment settingsList(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container_preference);
    }

    /** Taps the preference's row in the settings list. */
    private static void clickPreference(Activity activity, String key) {
        PreferenceFragment fragment = settingsList(activity);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared by identity, because the list's items are the Preference objects
            // themselves.
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                // If no row matches, nothing is clicked and nothing fails here.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
