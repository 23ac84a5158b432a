package com.brideto.brideto.BroadCastReceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.gallery.util.AppUtils;
import app.prefs.AppPreferences;

/** J32: the minute tick that HeyPickupApplication registers stores a jump of the clock. */
@RunWith(RobolectricTestRunner.class)
public class TimeTickReceiverTest {

    @Before
    public void nearNoon() {
        // The receiver compares HH:mm of one day: a zone where it is about noon keeps five
        // minutes ago on the same day.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
    }

    @Test
    public void tickFiveMinutesAfterTheLastStoresFiveMinutes() {
        AppPreferences prefs = AppPreferences.getInstance();
        // The stored time is 300,000 ms (five minutes) before now, in the receiver's HH:mm format.
        prefs.saveString("lasttime", AppUtils.formatTime(new Date(new Date().getTime() - 5 * 60_000)));

        tick();

        assertEquals(5, prefs.getInt("changemin"));
        assertEquals(0, prefs.getInt("changehours"));
        assertEquals(AppUtils.getCurrentTime(), prefs.getString("lasttime"));
    }

    @Test
    public void tickFiveMinutesAfterTheLastAcrossMidnightStoresFiveMinutes() {
        // a zone where it is 00:02:30 now: the last time, five minutes ago, is 23:57
        TimeZone.setDefault(new SimpleTimeZone((int) (150_000 - System.currentTimeMillis() % 86_400_000), "00:02"));
        tickFiveMinutesAfterTheLastStoresFiveMinutes();
    }

    @Test
    public void firstTickStoresTheTime() {
        AppPreferences prefs = AppPreferences.getInstance();
        // With no stored time, the tick must only store the current one.
        prefs.saveString("lasttime", null);

        tick();

        assertEquals(AppUtils.getCurrentTime(), prefs.getString("lasttime"));
    }

    private static void tick() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Robolectric delivers the broadcast through the main looper. idle() runs the receiver
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
