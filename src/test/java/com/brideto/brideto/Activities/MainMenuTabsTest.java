package com.brideto.brideto.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Jitsi.WebRtcCallActivity;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;
import com.brideto.brideto.StatusesTest;
import com.brideto.brideto.WebRtcSignaling.CallEvent;
import com.brideto.brideto.Webrtc.Fragment.CallHistoryFragment;
import com.brideto.brideto.Webrtc.Fragment.GlobalFeedFragment;
import com.brideto.brideto.Webrtc.Fragment.MoreMenuFragment;
import com.brideto.brideto.Webrtc.Fragment.StatusFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // Closing the peer is left to try-with-resources; the finally below disconnects the app's
        // own connection so the next test starts without it.
        try (Peer peer = Peer.login("15550000002")) {
            // The peer subscribes before the app logs in, so the app's first available presence
            // reaches it.
            peer.subscribe("15550000001@xmpp.example");
            Host.login("15550000001");
            assertNotNull(peer.nextPresence(p -> p.getFrom().toString().startsWith("15550000001@") && p.isAvailable(), 10_000));
            // Sticky, so MainMenuActivity created afterwards still receives CALL_CONNECTED and
            // shows the bar back to the call.
            EventBus.getDefault().postSticky(new CallEvent(CallEvent.State.CALL_CONNECTED));

            MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
            View returnToCall = activity.findViewById(R.id.returnToCall);
            assertEquals(View.VISIBLE, returnToCall.getVisibility());
            returnToCall.performClick();
            assertEquals(WebRtcCallActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            BottomNavigationView navigation = activity.findViewById(R.id.navigation);
            // Parallel arrays: tabs[i] must show fragments[i], in the same order.
            int[] tabs = {R.id.navigationStatus, R.id.globalStatus, R.id.navigation_notifications,
                    R.id.navigation_dashboard, R.id.navigation_profile};
            Class<?>[] fragments = {StatusFragment.class, GlobalFeedFragment.class, CallHistoryFragment.class,
                    ChatFragment.class, MoreMenuFragment.class};
            for (int i = 0; i < tabs.length; i++) {
                navigation.setSelectedItemId(tabs[i]);
                // Gives the fragment transaction time to commit before the container is checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertTrue(fragments[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
            }

            activity.findViewById(R.id.presence_busyFloatingButton).performClick();
            // Busy is kept as "dnd", and the peer should then see a presence with Mode.dnd.
            assertEquals("dnd", AppPreferences.getInstance().getString("presence_state"));
            assertEquals(R.drawable.ic_busy, shadowOf(((ImageView) activity.findViewById(R.id.presence_state))
                    .getDrawable()).getCreatedFromResId());
            assertNotNull(peer.nextPresence(p -> p.getFrom().toString().startsWith("15550000001@")
                    && p.getMode() == Presence.Mode.dnd, 10_000));
        } finally {
            XmppConnectionManager.getInstance().getConnection().disconnect();
        }
    }

    @Test
    public void theCallFoundBySearchIsTheOneLongPressedAway() throws Exception {
        MainMenuActivity menu = StatusesTest.openTab(R.id.navigation_notifications);
        ContentResolver resolver = menu.getContentResolver();
        resolver.delete(MyContentProviders.callRecordUri, null, null);
        for (String number : new String[]{"15550000003", "15550000004"}) {
            ContentValues call = new ContentValues();
            call.put("callnumber", number);
            call.put("incoming", 3);
            call.put("calltype", "audio");
            resolver.insert(MyContentProviders.callRecordUri, call);
        }
        RecyclerView calls = menu.findViewById(R.id.call_rv_history);
        assertTrue(Host.await(() -> calls.getChildCount() == 2, 10_000));
        ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_history_search, 0);
        ((MaterialSearchView) menu.findViewById(R.id.search_view)).setQuery("0003", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.getChildCount());

        View row = calls.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent with no ACTION_UP. Idling a second holds the press past the
        // long-press timeout, which opens the delete dialog.
        calls.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        assertTrue(Host.await(() -> {
            // The deleted call must remain with callstate '0', and it must be the only such row:
            // the searched one and not the other.
            try (Cursor hidden = resolver.query(MyContentProviders.callRecordUri, new String[]{"callnumber"}, "callstate = '0'", null, null)) {
                return hidden.moveToFirst() && "15550000003".equals(hidden.getString(0)) && !hidden.moveToNext();
            }
        }, 10_000));
    }
}
