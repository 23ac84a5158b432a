package com.brideto.brideto.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import app.prefs.AppPreferences;

/**
 * A new user from the launcher to the main menu (J1, J2, J4), with a fresh number, and the second
 * launch. Its own JVM: the app's XMPP connection is built for the account made here.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * One run goes from the first launch to the relaunch. Later steps read the prefs, the
     * started-activity queue and the SMS log that earlier steps left behind.
     */
    @Test
    public void newUserChoosesFrenchVerifiesTheNumberNamesHerselfAndEndsOnTheMainMenu() throws Exception {
        Host.startProcess();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        // The last four digits come from epoch seconds mod 10000, zero-padded, so each run signs
        // up a new number. For example, 1700001234 s gives "1234". Runs 10,000 s apart get the
        // same number.
        String last4 = String.format("%04d", System.currentTimeMillis() / 1000 % 10000);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());

        PhoneNumberActivity first = Robolectric.buildActivity(PhoneNumberActivity.class, launch).setup().get();
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // This taps position 1 of the language list. The asserts below expect that choice to be
        // French.
        languages.getListView().performItemClick(null, 1, 1);
        languages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fr", prefs.getString("lang_pre"));
        assertEquals("fr", first.getResources().getConfiguration().locale.getLanguage());
        assertTrue(first.isFinishing());
        // Choosing a language finishes this activity and starts it again. The restart intent is
        // taken from the queue here.
        Intent restart = shadowOf(app).getNextStartedActivity();
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class, restart).setup().get();
        // The same dialog object as before means the restarted activity opened no new language
        // dialog.
        assertSame(languages, ShadowDialog.getLatestDialog());

        phone.findViewById(R.id.phn_rl_codes).performClick();
        // idleFor moves the main looper's clock on, so delayed posts run. idle() alone runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TextView) phone.findViewById(R.id.country_search)).setText("United States");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) Host.findText(phone.findViewById(R.id.country_list), "United States").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) phone.findViewById(R.id.ph_num_edttxtphone)).setText("650 253 " + last4);
        phone.findViewById(R.id.ph_num_btncontinue).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> sms = smsLog();
        assertEquals(1, sms.size());
        // This keeps only the six digits from a log line shaped like "SMS to …: 123456 …".
        Host.type(phone.findViewById(R.id.keyboard), sms.get(0).replaceAll(".*: (\\d{6}) .*", "$1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent profileInfo = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileInfoActivity.class.getName(), profileInfo.getComponent().getClassName());
        // The display form of the number is kept with dashes, and the E.164 form with digits only.
        assertEquals("+1650-253-" + last4, prefs.getString("phone"));
        assertEquals("+1650253" + last4, prefs.getString("e164_phone"));
        assertEquals("1", prefs.getVerificationState());

        ProfileInfoActivity profile = Robolectric.buildActivity(ProfileInfoActivity.class, profileInfo).setup().get();
        ((TextView) profile.findViewById(R.id.profile_info_name)).setText("Ann");
        profile.findViewById(R.id.profile_info_next).performClick();
        // This waits in real time, idling the looper every 50 ms, for up to 20 s until the profile
        // screen finishes.
        assertTrue(Host.await(profile::isFinishing, 20_000));
        Intent mainMenu = shadowOf(app).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), mainMenu.getComponent().getClassName());
        assertEquals("Ann", prefs.getString("name"));
        assertEquals("1650253" + last4 + "@xmpp.example", prefs.getString("localuserJID"));
        assertTrue(prefs.isLoggedIn());
        Peer.login("1650253" + last4).close();

        // Robolectric only records started services. They are run here so the profile picture gets
        // stored.
        Host.runStartedServices();
        assertTrue(Host.await(() -> "Brideto_no_photo".equals(prefs.getString("profile_pic")), 15_000));
        // This asks as a different account. The new number must be listed with the no-photo path.
        JSONArray users = new JSONObject(userPicsFor("15550000001")).getJSONArray("user_info");
        boolean listed = false;
        for (int i = 0; i < users.length(); i++) {
            listed |= users.getJSONObject(i).getString("u_name").equals("+1650-253-" + last4)
                    && users.getJSONObject(i).getString("u_path").equals("Brideto_no_photo");
        }
        assertTrue(listed);

        // The same launcher intent again. A verified, logged-in user must land on the main menu.
        PhoneNumberActivity relaunched = Robolectric.buildActivity(PhoneNumberActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(relaunched.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        // Still one SMS: the relaunch sent no new code.
        assertEquals(1, smsLog().size());
    }

    private static List<String> smsLog() {
        // Only this tag's lines that start with "SMS to " count. Other PhoneAuthProvider logs are
        // left out.
        return ShadowLog.getLogsForTag("PhoneAuthProvider").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("SMS to ")).collect(Collectors.toList());
    }

    /** The backend's users' pictures, as another user's app asks for them. */
    private static String userPicsFor(String userId) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("https://mm1.messenger.example/webpath1/user_pics").openConnection();
        // setDoOutput with a written body makes this a POST, with a form-encoded user_id.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("user_id=" + userId).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status, which fails the test.
        return new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
