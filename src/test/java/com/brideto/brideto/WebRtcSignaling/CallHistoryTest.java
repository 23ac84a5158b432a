package com.brideto.brideto.WebRtcSignaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.Activities.MainMenuActivity;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The calls tab of the main menu: the call log with its contacts' names, hiding, search and clearing. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

    @Test
    public void callsTabShowsTheLogAndHidesSearchesAndClearsIt() throws Exception {
        Host.startProcess();
        // The log shows these app users' names in place of the numbers.
        Host.addAppUser("15550000002", "Bob");
        Host.addAppUser("15550000003", "Carol");
        addCall("15550000002", 2, "audio");
        addCall("15550000003", 1, "video");
        addCall("15550000002", 3, "video");
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView history = main.findViewById(R.id.call_rv_history);

        assertTrue(Host.await(() -> names(history).equals(List.of("Bob", "Carol", "Bob")), 10_000));
        ImageView missed = history.getChildAt(0).findViewById(R.id.callhistory_img_direction);
        // PorterDuffColorFilter equality compares color and mode, so the top row's direction icon
        // must be tinted red with SRC_IN.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(main, R.color.red), PorterDuff.Mode.SRC_IN),
                missed.getColorFilter());

        // Deleting the top row leaves Carol then Bob.
        longPress(history.getChildAt(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        assertTrue(Host.await(() -> names(history).equals(List.of("Carol", "Bob")), 10_000));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_history_search, 0);
        MaterialSearchView search = main.findViewById(R.id.search_view);
        // Passing false filters without submitting, as when typing.
        search.setQuery("Car", false);
        assertTrue(Host.await(() -> names(history).equals(List.of("Carol")), 10_000));
        // Closing the search brings back the full list before it is cleared.
        search.closeSearch();

        toolbar.getMenu().performIdentifierAction(R.id.menu_clear_log, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.await(() -> main.findViewById(R.id.noChatLayout).getVisibility() == View.VISIBLE, 10_000));
    }

    private static void addCall(String number, int incoming, String calltype) {
        ContentValues row = new ContentValues();
        row.put("callnumber", number);
        row.put("time", "2026-12-12 10:00");
        row.put("incoming", incoming);
        row.put("calltype", calltype);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MyContentProviders.callRecordUri, row);
    }

    /** The names the list shows, top down. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.callhistory_item_contact_name)).getText().toString());
        }
        return names;
    }

    private static void longPress(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        long now = SystemClock.uptimeMillis();
        // getX and getY are relative to the parent, so this is the row's center in the list's
        // coordinates.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock must pass the long-press timeout before the up event, or the touch counts as a
        // tap. The extra 100 ms ensures it is past.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
