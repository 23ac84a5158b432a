package com.brideto.brideto.WebRtcSignaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Jitsi.WebRtcCallActivity;
import com.brideto.brideto.Muc.Services.RingtoneService;
import com.brideto.brideto.R;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The called app of WebRtcCallTest (not a test of its own): 15550000002, in a second JVM that the
 * test starts with its classpath and settings. It lets the call ring, answers it on the call
 * screen and checks the callee's side until the caller hangs up; the exit code tells the result.
 */
@RunWith(RobolectricTestRunner.class)
public class WebRtcCallee {

    /**
     * start() matches whole lines against this text, so it has to be printed on a line of its own.
     */
    static final String READY = "callee logged in";

    @Test
    public void ringsIsAnsweredConnectsAndEndsWhenTheCallerHangsUp() throws Exception {
        Host.startProcess();
        Host.addAppUser("15550000001", "Alice");
        // Registered before login, so an incoming call cannot be posted before anything listens.
        CallStates states = new CallStates();
        AbstractXMPPConnection connection = Host.login("15550000002");
        Host.disconnectAtExit(connection);
        assertTrue(Host.awaitAvailable(connection, 20_000));
        // Printed only once the connection is available, so the caller does not dial before this
        // side can receive.
        System.out.println(READY);

        assertTrue(states.await(CallEvent.State.CALL_INCOMING, 120_000));
        // The ringtone service runs while ringing and must have stopped once connected.
        assertTrue(Host.isRunning(RingtoneService.class));
        // While ringing, the call screen is the first activity started.
        WebRtcCallActivity screen = (WebRtcCallActivity) Host.runStartedActivities().get(0);
        screen.findViewById(R.id.webrtc_call_answer).performClick();
        assertTrue(states.await(CallEvent.State.CALL_CONNECTED, 30_000));
        assertFalse(Host.isRunning(RingtoneService.class));
        assertTrue(Host.await(() -> remoteFrames(screen) > 0, 10_000));

        assertTrue(states.await(CallEvent.State.CALL_DISCONNECTED, 120_000));
        assertTrue(screen.isFinishing());
        assertEquals("1 video", callRows());
    }

    /** The CallEvent states the app posts, as they come. */
    public static class CallStates {
        /**
         * Copy-on-write because events may be added on a posting thread while await reads the
         * list.
         */
        final List<CallEvent.State> posted = new CopyOnWriteArrayList<>();

        CallStates() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onCallEvent(CallEvent event) {
            posted.add(event.getState());
        }

        /** Waits for a posted state, handing the started services their intents meanwhile. */
        boolean await(CallEvent.State state, long millis) throws InterruptedException {
            // contains() counts a state that was posted before the wait began or posted twice;
            // order is not checked.
            return await(() -> posted.contains(state), millis);
        }

        /** Waits for a condition, handing the started services their intents meanwhile. */
        static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
            return Host.await(() -> {
                try {
                    Host.runServices();
                } catch (Exception e) {
                    // BooleanSupplier cannot throw checked exceptions, so they are wrapped.
                    throw new IllegalStateException(e);
                }
                return condition.getAsBoolean();
            }, millis);
        }
    }

    /** Starts this class in a second JVM (same classpath and settings); READY counts down the latch. */
    static Process start(CountDownLatch ready) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // Passes this JVM's options on, so the child runs with the same settings and system
        // properties.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        // JUnitCore exits with 0 only when every test of the class passed, which the caller
        // checks.
        command.add("org.junit.runner.JUnitCore");
        command.add(WebRtcCallee.class.getName());
        // stderr is merged so that one reader drains both streams; an undrained pipe could block
        // the child once it is full.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread output = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = lines.readLine()) != null; ) {
                    System.out.println("callee| " + line);
                    if (line.equals(READY)) {
                        ready.countDown();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Daemon so that the reader thread never keeps this JVM alive after the test.
        output.setDaemon(true);
        output.start();
        return process;
    }


    /** Frames that reached the call screen's remote renderer. */
    static int remoteFrames(WebRtcCallActivity screen) {
        // Read by reflection, so these field names must match the renderer's own.
        Object renderer = ReflectionHelpers.getField(screen.findViewById(R.id.webrtc_call_remote_video), "eglRenderer");
        return ReflectionHelpers.getField(renderer, "framesReceived");
    }

    /** The call log as "incoming calltype" per row. */
    static String callRows() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MyContentProviders.callRecordUri, null, null, null, "callid")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getInt(cursor.getColumnIndex("incoming")) + " "
                        + cursor.getString(cursor.getColumnIndex("calltype")));
            }
        }
        // An empty log gives "".
        return String.join(", ", rows);
    }
}
