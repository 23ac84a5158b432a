package com.brideto.brideto.Webrtc.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;

import com.brideto.brideto.Activities.MainMenuActivity;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;

import org.jivesoftware.smack.roster.Roster;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.prefs.AppPreferences;

/** Needs the servers of servers/start.sh: the contact sync, the app users the backend names, their presence. */
@RunWith(RobolectricTestRunner.class)
public class RosterServiceTest {

    /**
     * Rows are looked up by this exact string, so the sync has to store the number in this form.
     */
    private static final String PEER = "+1555-000-0002";

    @Test
    public void contactsBecomeRosterRowsAndAppUsersGetAddressPictureAndPresence() throws Exception {
        Host.startProcess();
        // The own number; the "Me" contact with it is left out of the roster.
        AppPreferences.getInstance().put("phone", "+1555-000-0001");
        Host.login("15550000001");
        Peer.uploadProfilePhoto(PEER);
        Host.addPhoneContact("Peer Two", "+1 555 000 0002");
        // A local number, stored as +923001234567.
        Host.addPhoneContact("Ann Lee", "0300 1234567");
        Host.addPhoneContact("Me", "+1 555 000 0001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO);

        Robolectric.buildActivity(MainMenuActivity.class).setup();
        // runServices() is always true; it runs the started services on every poll.
        assertTrue(Host.await(() -> runServices() && value(PEER, "profile_pic") != null, 30_000));

        // Three contacts minus the own number give two rows.
        assertEquals(2, count(null));
        assertEquals("1", value(PEER, "appuser"));
        assertEquals("15550000002@xmpp.example", value(PEER, "jabber_id"));
        assertEquals("PT", value(PEER, "short_name"));
        File picture = new File(value(PEER, "profile_pic"));
        assertTrue(picture.isFile());
        assertTrue(picture.getParent().endsWith("heypickup/media/profile photos"));
        assertEquals("Ann Lee", value("+923001234567", "name"));
        assertNull(value("+923001234567", "appuser"));

        // The peer accepts subscription requests by itself, so its presence reaches the app.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
        try (Peer peer = Peer.login("15550000002")) {
            assertTrue(Host.await(() -> "available".equals(value(PEER, "presence_state")), 15_000));
        }

        ContentValues blocked = new ContentValues();
        blocked.put("blocked", "1");
        RuntimeEnvironment.getApplication().getContentResolver().update(MyContentProviders.rosterUri, blocked, "number=?", new String[]{PEER});
        // Run again after blocking; the sync must keep the blocked flag and the appuser mark.
        Robolectric.buildService(RosterService.class).create().startCommand(0, 1);
        assertTrue(Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 10_000));
        assertEquals(2, count(null));
        assertEquals("1", value(PEER, "blocked"));
        assertEquals("1", value(PEER, "appuser"));
    }

    private static boolean runServices() {
        try {
            Host.runStartedServices();
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int count(String number) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyContentProviders.rosterUri,
                null, number == null ? null : "number=?", number == null ? null : new String[]{number}, null)) {
            return c.getCount();
        }
    }

    private static String value(String number, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyContentProviders.rosterUri,
                new String[]{column}, "number=?", new String[]{number}, null)) {
            // null when no row has the number.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
