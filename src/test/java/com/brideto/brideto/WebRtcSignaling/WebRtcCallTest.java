package com.brideto.brideto.WebRtcSignaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.Activities.MainMenuActivity;
import com.brideto.brideto.Host;
import com.brideto.brideto.Jitsi.WebRtcCallActivity;
import com.brideto.brideto.R;
import com.brideto.brideto.Webrtc.Fragment.CallContactsFragment;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


/**
 * A video call between two apps (two JVMs) over the XMPP server of servers/start.sh: this one is
 * 15550000001, the called one WebRtcCallee (15550000002).
 */
@RunWith(RobolectricTestRunner.class)
public class WebRtcCallTest {

    @Test
    public void videoCallIsAnsweredConnectsAndEndsOnHangUpWithARowOnEachSide() throws Exception {
        Host.startProcess();
        Host.addAppUser("15550000002", "Bob");
        // CallStates registers with EventBus in its constructor, so it is created before the call
        // starts; states posted before then would not be recorded.
        WebRtcCallee.CallStates states = new WebRtcCallee.CallStates();
        AbstractXMPPConnection connection = Host.login("15550000001");
        Host.disconnectAtExit(connection);
        assertTrue(Host.awaitAvailable(connection, 20_000));
        CountDownLatch ready = new CountDownLatch(1);
        // The callee is started only once this side is available, and the latch counts down when
        // the callee prints its READY line.
        Process callee = WebRtcCallee.start(ready);
        try {
            // 180 s covers starting a second JVM with Robolectric, and its login, before anything
            // is dialled.
            assertTrue(ready.await(180, TimeUnit.SECONDS));
            MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

            // the Calls tab's contact list (CallHistoryFragment opens it) and the row's video call button
            CallContactsFragment contacts = Robolectric.buildActivity(CallContactsFragment.class,
                    new Intent(main, CallContactsFragment.class).putExtra("TEXT", "Select contact")).setup().get();
            RecyclerView list = contacts.findViewById(R.id.contacts_rv_list);
            assertTrue(Host.await(() -> list.getChildCount() == 1, 10_000));
            list.getChildAt(0).findViewById(R.id.callcontact_user_imgvideocall).performClick();
            // The click only starts services, so they are handed their intents here before the
            // call screen can exist.
            Host.runServices();
            WebRtcCallActivity screen = null;
            // If more than one WebRtcCallActivity was started, the last one is kept.
            for (Activity activity : Host.runStartedActivities()) {
                if (activity instanceof WebRtcCallActivity) {
                    screen = (WebRtcCallActivity) activity;
                }
            }
            assertTrue(states.posted.contains(CallEvent.State.CALL_OUTGOING));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Bob", text(screen, R.id.frag_out_txtname));   // the outgoing call screen

            assertTrue(states.await(CallEvent.State.CALL_CONNECTED, 90_000));
            assertEquals(View.VISIBLE, main.findViewById(R.id.returnToCall).getVisibility());
            WebRtcCallActivity connected = screen;
            // screen is assigned more than once and so cannot be used in a lambda; this final copy
            // can.
            assertTrue(Host.await(() -> WebRtcCallee.remoteFrames(connected) > 0, 10_000));
            main.findViewById(R.id.returnToCall).performClick();
            Activity returned = Host.runStartedActivities().get(0);
            assertEquals("Bob", text(returned, R.id.webrtc_call_name));
            assertEquals("CALL_CONNECTED", text(returned, R.id.webrtc_call_state));

            screen.findViewById(R.id.webrtc_call_hangup).performClick();
            assertTrue(states.await(CallEvent.State.CALL_DISCONNECTED, 10_000));
            assertEquals(View.GONE, main.findViewById(R.id.returnToCall).getVisibility());
            // The caller's log has one row whose incoming is 2 and type video; the callee expects
            // "1 video" for the same call.
            assertEquals("2 video", WebRtcCallee.callRows());
            assertTrue(callee.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, callee.exitValue());
        } finally {
            // Runs on failure too, so a failed assertion does not leave the second JVM running.
            callee.destroy();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
