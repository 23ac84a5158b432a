package com.brideto.brideto.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.brideto.brideto.Activities.PhoneNumberActivity;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;
import com.brideto.brideto.WrokerManager.XmppConnectionJob;
import com.brideto.brideto.WrokerManager.XmppSessionWorker;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.chat2.XmppConnectionManager;
import app.prefs.AppPreferences;

/**
 * Keeping the XMPP session up for a logged-in user (15550000001): the process coming to the
 * foreground and going to the background, the session service, the keep-alive worker.
 * Its own JVM: the process lifecycle stays bound to the first Application.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Test
    public void foregroundStartsTheSessionBackgroundSendsAwayAndTheWorkerReconnects() throws Exception {
        Host.startProcess();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance();
        // These preferences make the process count the user as logged in before any activity
        // starts.
        prefs.saveString("localuserJID", "15550000001@xmpp.example");
        prefs.setLoggedIn(true);
        try (Peer peer = Peer.login("15550000002")) {
            // The subscription lets the peer receive 15550000001's presence.
            peer.subscribe("15550000001@xmpp.example");

            // This is the intent a tap on the app icon sends.
            ActivityController<PhoneNumberActivity> launcher = Robolectric.buildActivity(PhoneNumberActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();

            // Peeking leaves the service intent in the queue for runStartedServices below.
            Intent started = shadowOf(app).peekNextStartedService();
            assertEquals(XmppSessionService.class.getName(), started.getComponent().getClassName());
            // Coming to the foreground must also schedule work tagged with the job's class name.
            assertFalse(WorkManager.getInstance(app).getWorkInfosByTag(XmppConnectionJob.class.getName()).get().isEmpty());
            AbstractXMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
            assertTrue(Host.await(connection::isAuthenticated, 20_000));
            assertNotNull(peer.nextPresence(p -> p.getFrom().toString().startsWith("15550000001@")
                    && p.isAvailable(), 10_000));

            // Robolectric only records started services; the service above is created here.
            Host.runStartedServices();
            // The service must run in the foreground under notification id 1011.
            assertEquals(1011, shadowOf(XmppSessionService.instance).getLastForegroundNotificationId());
            assertFalse(shadowOf(XmppSessionService.instance).isForegroundStopped());

            // Stopping the only activity sends the process to the background. The process
            // lifecycle reports that after a delay, so the main looper is run one second ahead.
            launcher.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNotNull(peer.nextPresence(p -> p.getFrom().toString().startsWith("15550000001@")
                    && p.getMode() == Presence.Mode.away, 10_000));

            // The session is dropped here so the worker has a connection to restore.
            connection.disconnect();
            WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(XmppSessionWorker.class));
            assertTrue(Host.await(connection::isAuthenticated, 20_000));

            JobService job = Robolectric.setupService(JobService.class);
            // The job is started with null parameters; finishing is read from the shadow.
            job.onStartJob(null);
            assertTrue(Host.await(() -> shadowOf(job).getIsJobFinished(), 10_000));
        } finally {
            // The connection is a shared singleton, so it is closed even when an assertion fails.
            XmppConnectionManager.getInstance().getConnection().disconnect();
        }
    }
}
