package com.brideto.brideto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.Activities.PhoneNumberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: the manifest's Application and launcher, and the first screen of a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsLanguageChoiceOverThePhoneNumberScreen() throws Exception {
        Host.startProcess();
        assertTrue(RuntimeEnvironment.getApplication() instanceof HeyPickupApplication);
        // The query is limited to this package, so get(0) can only be the app's own launcher
        // entry. If nothing matches, it throws IndexOutOfBoundsException instead of failing the
        // assertion.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        assertEquals(PhoneNumberActivity.class.getName(), launcher.activityInfo.name);

        // The activity gets the launcher intent, so it starts as it would from the home screen.
        Activity activity = Robolectric.buildActivity(PhoneNumberActivity.class, launch).setup().get();
        // Work posted during setup runs only when the main looper idles, so the dialog exists only
        // after this.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_number_parent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.verification_code_parent).getVisibility());
        // Only the most recently shown dialog is returned, so any dialog opened later would take
        // its place here.
        Dialog languages = ShadowDialog.getLatestDialog();
        assertNotNull(languages);
        assertTrue(languages.isShowing());
    }
}
