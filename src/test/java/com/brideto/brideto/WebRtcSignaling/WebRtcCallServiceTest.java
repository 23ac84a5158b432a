package com.brideto.brideto.WebRtcSignaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Jitsi.WebRtcCallActivity;
import com.brideto.brideto.Muc.Services.RingtoneService;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The call service's rules against a plain XMPP client as the other party (15550000002): busy
 * while a call rings, decline, no answer, remote busy. Needs the servers of servers/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class WebRtcCallServiceTest {

    /**
     * APP logs in through start(); PEER is the plain client on the other side.
     */
    private static final String APP = "15550000001@xmpp.example";
    private static final String PEER = "15550000002@xmpp.example";

    @Test
    public void secondOfferWhileRingingGetsBusyAndDeclineHangsUpAndLogsAMissedCall() throws Exception {
        WebRtcCallee.CallStates states = start();
        try (Peer bob = peer()) {
            // The id 1001 links the later calhup to this offer.
            bob.send(APP, "1001", "calcof{\"type\":\"true\",\"message\":\"v=0\"}");
            assertTrue(states.await(CallEvent.State.CALL_INCOMING, 10_000));
            assertTrue(Host.isRunning(RingtoneService.class));

            bob.send(APP, "1002", "calcof{\"type\":\"false\",\"message\":\"v=0\"}");
            // The calbsy reply carries the second offer's id, so it answers that offer and leaves
            // the ringing one alone.
            assertEquals("1002", awaitMessage(bob, "calbsy").getStanzaId());

            // The first started activity is the screen of the ringing call.
            WebRtcCallActivity screen = (WebRtcCallActivity) Host.runStartedActivities().get(0);
            screen.findViewById(R.id.webrtc_call_deny).performClick();
            // The hang-up carries the first offer's id.
            assertEquals("1001", awaitMessage(bob, "calhup").getStanzaId());
            assertTrue(states.await(CallEvent.State.CALL_DISCONNECTED, 10_000));
            assertFalse(Host.isRunning(RingtoneService.class));
            assertTrue(screen.isFinishing());
            assertEquals("3 video", WebRtcCallee.callRows());
        }
    }

    @Test
    public void unansweredCallHangsUpAfterTheTimeoutAsRecipientUnavailable() throws Exception {
        WebRtcCallee.CallStates states = start();
        try (Peer bob = peer()) {
            RuntimeEnvironment.getApplication().startService(outgoingCall(PEER));
            Message offer = awaitMessage(bob, "calcof");
            assertTrue(offer.getStanzaId().matches("[0-9]+"));
            JSONObject content = new JSONObject(offer.getBody().substring("calcof".length()));
            // call_type false gives type "false" and an offer with audio only.
            assertEquals("false", content.getString("type"));
            assertTrue(content.getString("message").contains("m=audio"));
            assertFalse(content.getString("message").contains("m=video"));

            // Sixty seconds of device clock passes the no-answer timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals(offer.getStanzaId(), awaitMessage(bob, "calhup").getStanzaId());
            assertTrue(states.posted.contains(CallEvent.State.RECIPIENT_UNAVAILABLE));
            assertTrue(states.await(CallEvent.State.CALL_DISCONNECTED, 10_000));
            assertEquals("2 audio", WebRtcCallee.callRows());
        }
    }

    @Test
    public void busyCalleeEndsTheCall() throws Exception {
        WebRtcCallee.CallStates states = start();
        try (Peer bob = peer()) {
            RuntimeEnvironment.getApplication().startService(outgoingCall(PEER));
            Message offer = awaitMessage(bob, "calcof");
            // calbsy is sent with the offer's own id, so it matches that call.
            bob.send(APP, offer.getStanzaId(), "calbsy");

            assertTrue(states.await(CallEvent.State.CALL_DISCONNECTED, 10_000));
            assertTrue(states.posted.contains(CallEvent.State.CALL_BUSY));
            assertEquals("2 audio", WebRtcCallee.callRows());
        }
    }

    /** The intent of a call button (ContactsAdapter.startCall) for a voice call. */
    static Intent outgoingCall(String jid) {
        return new Intent(RuntimeEnvironment.getApplication(), WebRtcCallService.class).setAction("CALL_OUTGOING")
                .putExtra("remote_address", jid).putExtra("call_type", false).putExtra("remote_name", "Bob");
    }

    /**
     * The call log is cleared, so callRows counts only this test's calls.
     */
    private static WebRtcCallee.CallStates start() throws Exception {
        Host.startProcess();
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(MyContentProviders.callRecordUri, null, null);   // the database outlives a test
        Host.addAppUser("15550000002", "Bob");
        WebRtcCallee.CallStates states = new WebRtcCallee.CallStates();
        AbstractXMPPConnection connection = Host.login("15550000001");
        Host.disconnectAtExit(connection);
        assertTrue(Host.awaitAvailable(connection, 20_000));
        return states;
    }

    /** The other party, available (so that the app's messages reach it live). */
    private static Peer peer() throws Exception {
        Peer bob = Peer.login("15550000002");
        assertTrue(Host.awaitAvailable(bob.connection, 20_000));
        return bob;
    }

    /** The next message of the peer whose body starts so, the app's services running meanwhile. */
    private static Message awaitMessage(Peer peer, String body) throws InterruptedException {
        // The array lets the lambda hand back the message it found.
        Message[] found = new Message[1];
        WebRtcCallee.CallStates.await(() -> {
            try {
                // Each poll waits at most 50 ms, so the services get turns between polls within
                // the 15 s.
                found[0] = peer.nextMessage(message -> message.getBody() != null && message.getBody().startsWith(body), 50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return found[0] != null;
        }, 15_000);
        // This is null on timeout, and the caller's getStanzaId then throws NullPointerException.
        return found[0];
    }
}
