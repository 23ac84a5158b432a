package com.brideto.brideto.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.brideto.brideto.Host;
import com.brideto.brideto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import app.prefs.AppPreferences;

/** Verifying the number: a wrong SMS code, and the missed-call way (J2, J3). No account is made. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    @Test
    public void wrongSmsCodeIsRejectedAndTheNumberStaysToVerify() throws Exception {
        Host.startProcess();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance();
        // A language is already chosen, so the screen opens without the language dialog a fresh
        // install shows.
        prefs.put("lang_pre", "en");
        prefs.put("verification_state", "0");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");

        PhoneNumberActivity activity = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        TextView number = activity.findViewById(R.id.ph_num_edttxtphone);
        // This number has to fail validation before anything is sent.
        number.setText("+999 1234567");   // a phone pattern, with a country code libphonenumber does not know
        activity.findViewById(R.id.ph_num_btncontinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // findText compares the whole text, so the trailing space is part of the match.
        assertNotNull(Host.findText(activity.getWindow().getDecorView(), "Invalid phone number "));
        number.setText("650 253 0000");
        activity.findViewById(R.id.ph_num_btncontinue).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // The last log item is used, since earlier tests in this JVM may have logged codes too.
        String code = sms.get(sms.size() - 1).msg.replaceAll(".*: (\\d{6}) .*", "$1");
        // Code + 1 mod 1,000,000, padded to six digits, always differs from the sent code. For
        // example, "999999" becomes "000000" and "004199" becomes "004200".
        Host.type(activity.findViewById(R.id.keyboard), String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNotNull(Host.findText(activity.getWindow().getDecorView(), "Invalid code entered..."));
        // After a wrong code the state is "2", the number is kept, and no next screen starts.
        assertEquals("2", prefs.getVerificationState());
        assertEquals("+1650-253-0000", prefs.getString("phone"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missedCallFromTheNumberTheBackendCallsFromVerifies() throws Exception {
        Host.startProcess();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance();
        // This is the number the backend calls. The log filter below matches it.
        prefs.put("phone", "+1650-253-0000");

        MissedCallVerificationActivity activity = Robolectric.buildActivity(MissedCallVerificationActivity.class,
                new Intent(app, MissedCallVerificationActivity.class)).setup().get();
        View retry = activity.findViewById(R.id.retryButton);
        assertEquals(View.GONE, retry.getVisibility());
        // Retry stays hidden until 61 s of looper clock have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // verify_cipher is stored once the retry request has been answered.
        assertTrue(Host.await(() -> prefs.getString("verify_cipher") != null, 10_000));

        // The backend stands in for the call: it logs the number it calls from.
        List<String> calls = Files.readAllLines(Paths.get("target/servers/backend.log"));
        // reduce keeps the last matching line, that is, the latest call. ".?" allows an optional
        // "+" before the number.
        String caller = calls.stream().filter(line -> line.matches("\\[missed-call] calling .?1650-253-0000 from .*"))
                .reduce((earlier, later) -> later).get().replaceAll(".* from \\+(\\d+) .*", "$1");
        // The code is the last six digits of the calling number.
        Host.type(activity.findViewById(R.id.keyboard), caller.substring(caller.length() - 6));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(ProfileInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // 11 digits, for example a 1 country code and a 10-digit number.
        assertTrue(prefs.getString("verify_cipher").matches("\\d{11}"));
        assertEquals("1", prefs.getVerificationState());
    }
}
