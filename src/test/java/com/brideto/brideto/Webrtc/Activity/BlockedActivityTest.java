package com.brideto.brideto.Webrtc.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brideto.brideto.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The blocked-contacts screen without a connection to the XMPP server. */
@RunWith(RobolectricTestRunner.class)
public class BlockedActivityTest {

    @Test
    public void withoutAConnectionTheScreenSaysSo() throws Exception {
        Host.startProcess();
        // No login happens, so there is no connection, and the toast is all the screen shows.
        Robolectric.buildActivity(BlockedActivity.class, new Intent().putExtra("phonenumber", "+1555-000-0001")).setup();
        assertEquals("Couldn't Block, make Sure you have internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
