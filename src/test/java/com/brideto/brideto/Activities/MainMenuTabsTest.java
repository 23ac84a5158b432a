package com.brideto.brideto.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brideto.brideto.Host;
import com.brideto.brideto.Jitsi.WebRtcCallActivity;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;
import com.brideto.brideto.WebRtcSignaling.CallEvent;
import com.brideto.brideto.Webrtc.Fragment.CallHistoryFragment;
import com.brideto.brideto.Webrtc.Fragment.GlobalFeedFragment;
import com.brideto.brideto.Webrtc.Fragment.MoreMenuFragment;
import com.brideto.brideto.Webrtc.Fragment.StatusFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.auth.phone.ChatFragment;
import app.chat2.XmppConnectionManager;
import app.prefs.AppPreferences;

/**
 * The main menu of 15550000001 in use: the bar back to a connected call, every tab, and Busy in
 * the More tab (J5, J23). 15550000002 is subscribed to 15550000001's presence.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTabsTest {

    @Test
    public void callBarReturnsToTheCallEveryTabShowsAndBusyReachesTheContacts() throws Exception {
        Host.startProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO);
        try (Peer peer = Peer.login("15550000002")) {
            peer.subscribe("15550000001@xmpp.example");
            Host.login("15550000001");
            assertNotNull(peer.nextPresence(p -> p.getFrom().toString().startsWith("15550000001@") && p.isAvailable(), 10_000));
            EventBus.getDefault().postSticky(new CallEvent(CallEvent.State.CALL_CONNECTED));

            MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
            View returnToCall = activity.findViewById(R.id.returnToCall);
            assertEquals(View.VISIBLE, returnToCall.getVisibility());
            returnToCall.performClick();
            assertEquals(WebRtcCallActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            BottomNavigationView navigation = activity.findViewById(R.id.navigation);
            int[] tabs = {R.id.navigationStatus, R.id.globalStatus, R.id.navigation_notifications,
                    R.id.navigation_dashboard, R.id.navigation_profile};
            Class<?>[] fragments = {StatusFragment.class, GlobalFeedFragment.class, CallHistoryFragment.class,
                    ChatFragment.class, MoreMenuFragment.class};
            for (int i = 0; i < tabs.length; i++) {
                navigation.setSelectedItemId(tabs[i]);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertTrue(fragments[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
            }

            activity.findViewById(R.id.presence_busyFloatingButton).performClick();
            assertEquals("dnd", AppPreferences.getInstance().getString("presence_state"));
            assertEquals(R.drawable.ic_busy, shadowOf(((ImageView) activity.findViewById(R.id.presence_state))
                    .getDrawable()).getCreatedFromResId());
            assertNotNull(peer.nextPresence(p -> p.getFrom().toString().startsWith("15550000001@")
                    && p.getMode() == Presence.Mode.dnd, 10_000));
        } finally {
            XmppConnectionManager.getInstance2().getConnection().disconnect();
        }
    }
}
