package com.brideto.brideto.WebRtcSignaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.brideto.brideto.Activities.MainMenuActivity;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import app.chat2.IncomingMessageHandler;
import app.prefs.AppPreferences;

/** Calls and the XMPP connection: made while the user was offline, or made without a connection. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCallTest {

    @Test
    public void delayedOfferCandidatesAndHangUpLeaveOneMissedVideoCallAndOneNotificationThatOpensTheMainMenu() throws Exception {
        Host.startProcess();
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(MyContentProviders.callRecordUri, null, null);   // the database outlives a test
        Host.addAppUser("15550000001", "Alice");
        // The delayed stanzas are addressed to 15550000002, so the local user must be that JID.
        AppPreferences.getInstance().saveString("localuserJID", "15550000002@xmpp.example");
        // The handler is fed stanzas directly, so no connection is needed.
        IncomingMessageHandler handler = new IncomingMessageHandler();

        handler.processStanza(delayed("calcof{\"type\":\"true\",\"message\":\"v=0\\r\\n\"}"));
        handler.processStanza(delayed("calice{\"icupdatemessage\":[{\"id\":1765000000000,"
                + "\"sdp\":\"candidate:1 1 udp 2122194687 10.77.0.1 50000 typ host\",\"sdpMid\":\"0\",\"sdpMLineIndex\":0}]}"));
        handler.processStanza(delayed("calhup"));

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Three stanzas must yield exactly one notification.
        assertTrue(Host.await(() -> shadowOf(notifications).size() == 1, 5_000));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Missed Call", shadowOf(notification).getContentText());
        assertEquals("3 video", WebRtcCallee.callRows());
        try (Cursor cursor = app.getContentResolver().query(MyContentProviders.callRecordUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("15550000001", cursor.getString(cursor.getColumnIndex("callnumber")));
        }
        // A delayed offer starts no service, so nothing rings.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());   // nothing rings

        notification.contentIntent.send();
        // Idling lets the pending intent's activity start be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void callWithoutXmppConnectionFailsAtOnceAndIsLogged() throws Exception {
        Host.startProcess();
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(MyContentProviders.callRecordUri, null, null);   // the database outlives a test
        WebRtcCallee.CallStates states = new WebRtcCallee.CallStates();

        // There is no login in this test, so the call has no connection to use.
        RuntimeEnvironment.getApplication().startService(WebRtcCallServiceTest.outgoingCall("15550000002@xmpp.example"));
        Host.runServices();

        // The order matters: outgoing, then network failure, then disconnected.
        assertEquals(List.of(CallEvent.State.CALL_OUTGOING, CallEvent.State.NETWORK_FAILURE,
                CallEvent.State.CALL_DISCONNECTED), states.posted);
        assertEquals("2 audio", WebRtcCallee.callRows());
    }

    private static Message delayed(String body) throws Exception {
        Message message = new Message(JidCreate.from("15550000002@xmpp.example"), Message.Type.chat);
        message.setFrom(JidCreate.from("15550000001@xmpp.example/App-Chat15550000001"));
        // Every delayed stanza carries this same id and sender resource.
        message.setStanzaId("1765000000000");
        message.setBody(body);
        // The delay stamp is what marks each stanza as delivered late.
        message.addExtension(new DelayInformation(new Date(1765000000000L)));
        return message;
    }
}
