package com.brideto.brideto.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.brideto.brideto.Host;
import com.brideto.brideto.R;
import com.brideto.brideto.Webrtc.Service.RosterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.IntSupplier;

import app.auth.phone.ChatFragment;
import app.prefs.AppPreferences;

/**
 * The main menu opened for 15550000001 holding the six permissions (J5). Its own JVM: WorkManager
 * stays bound to the first Application.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void opensOnTheChatsStartsTheContactSyncOnceQueuesTheKeepAliveAndAsksForOverlayThenBattery() throws Exception {
        Host.startProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO);
        Host.login("15550000001");
        AppPreferences prefs = AppPreferences.getInstance();

        // Six permissions are already granted, so no runtime permission dialog comes before the
        // overlay prompt.
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChatFragment);
        IntSupplier rosterStarts = () -> (int) shadowOf(app).getAllStartedServices().stream()
                .filter(intent -> intent.getComponent().getClassName().equals(RosterService.class.getName())).count();
        assertTrue(Host.await(() -> rosterStarts.getAsInt() > 0, 5_000));
        // Waits a little longer after the first start, so a second RosterService start arriving
        // late makes the count 2 and fails the test.
        Thread.sleep(500);
        assertEquals(1, rosterStarts.getAsInt());
        assertTrue(Host.await(() -> keepAliveWork().size() == 1
                && keepAliveWork().get(0).getState() == WorkInfo.State.ENQUEUED, 10_000));
        // The enqueued work's id is kept under the key "WorkerMnagerId"; the second start is
        // checked against it too.
        assertEquals(keepAliveWork().get(0).getId().toString(), prefs.getString("WorkerMnagerId"));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ll_adview_main)).getChildCount());
        assertEquals(R.drawable.ic_online, shadowOf(((ImageView) activity.findViewById(R.id.presence_state))
                .getDrawable()).getCreatedFromResId());

        // Only the overlay prompt is up. The battery prompt comes only after the overlay settings
        // screen returns.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog overlay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Appear on top permission required", shadowOf(overlay).getTitle().toString());
        overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(1234, settings.requestCode);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        AlertDialog battery = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Disable battery optimization for CHATLY", shadowOf(battery).getTitle().toString());
        battery.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining the battery prompt is remembered as power-restricted.
        assertTrue(prefs.isPowerRestricted());
        // A second return from the overlay settings must not open another battery prompt; the
        // latest dialog stays the same one.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertSame(battery, ShadowDialog.getLatestDialog());

        // Next start: the keep-alive was cancelled and the camera permission taken back after an
        // earlier refusal, so the user is sent to the app settings and grants it there.
        WorkManager.getInstance(app).cancelWorkById(keepAliveWork().get(0).getId()).getResult().get();
        // Together with the flag below, this makes the app find the camera refused before, so it
        // points to the app settings instead of asking again.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        app.getSharedPreferences("permissionStatus", 0).edit().putBoolean(Manifest.permission.CAMERA, true).commit();
        MainMenuActivity again = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult appSettings = shadowOf(again).getNextStartedActivityForResult();
        // The app settings screen is started with request code 101, separate from the overlay's
        // 1234.
        assertEquals(101, appSettings.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(again).receiveResult(appSettings.intent, Activity.RESULT_OK, null);
        // Once the permission is granted, the roster sync starts again, for a second start
        // overall.
        assertTrue(Host.await(() -> rosterStarts.getAsInt() == 2, 5_000));
        // The cancelled work no longer counts. A newly enqueued one must be the id now stored in
        // the preferences.
        assertTrue(Host.await(() -> keepAliveWork().stream().anyMatch(work -> work.getState() == WorkInfo.State.ENQUEUED
                && work.getId().toString().equals(prefs.getString("WorkerMnagerId"))), 10_000));
    }

    /**
     * Blocks until WorkManager answers and rethrows any failure unchecked, so it can be used
     * inside the await lambdas.
     */
    private static List<WorkInfo> keepAliveWork() {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("XmppWorkerManager").get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
