package com.brideto.brideto.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.brideto.brideto.Activities.ChatActivity;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.chat2.IncomingMessageHandler;
import app.constants.AppConstants;

/** Texts that arrive while the app is in the background, as 15550000001, from 15550000002 and 15550000003. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private static final String APP = "15550000001@xmpp.example";
    /**
     * Static so that the peers log in once for all tests; closed after the class.
     */
    private static Peer bob;
    private static Peer carol;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        AbstractXMPPConnection app = Host.login("15550000001");
        // Only on the first test.
        if (bob == null) {
            bob = Peer.login("15550000002");
            carol = Peer.register("15550000003");
        }
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(MyContentProviders.conversationUri, null, null);   // the database outlives a test
        Host.addAppUser("15550000002", "Bob");
        Host.addAppUser("15550000003", "Carol");
        IncomingMessageHandler.notificationList.clear();   // so does the notification state
        IncomingMessageHandler.pendingNotifications.clear();
        AppConstants.inBackground = true;   // in the background
    }

    @AfterClass
    public static void closePeers() {
        bob.close();
        carol.close();
    }

    @Test
    public void mutedChatPostsNothingElseReplyAnswersAndTapOpensTheChat() throws Exception {
        mute(true);
        bob.connection.sendStanza(textLikeTheApp("muted"));
        assertTrue(Host.await(() -> "unread".equals(status("muted")), 10_000));
        Thread.sleep(1_000);   // the receipt listener runs on its own thread
        assertEquals("unread", status("muted"));   // its own receipt does not mark it received
        // A muted chat posts no notification.
        assertTrue(notifications().isEmpty());

        mute(false);
        bob.connection.sendStanza(textLikeTheApp("hello"));
        assertTrue(Host.await(() -> notification("Bob") != null, 10_000));
        Notification hello = notification("Bob");
        // reply() relies on Reply being the first action.
        assertEquals("Reply", hello.actions[0].title.toString());
        assertEquals("Dismiss", hello.actions[1].title.toString());
        reply(hello, "ok");
        Message got = bob.nextMessage(m -> m.getBody() != null, 10_000);
        // Replies are wrapped as "ccc" plus JSON, like the texts that arrive.
        assertEquals("ccc{\"message\":\"ok\"}", got.getBody());
        assertTrue(Host.await(() -> "sent".equals(status("ok")), 5_000));

        bob.connection.sendStanza(textLikeTheApp("call me"));
        // Bob's earlier notification can still be posted, so the wait is for the one that shows
        // the new text.
        assertTrue(Host.await(() -> notification("Bob") != null && notification("Bob").extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("call me"), 10_000));
        // Idling lets the started activity get recorded.
        notification("Bob").contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(NotificationReceiver.actionNotification, opened.getAction());
        assertEquals("15550000002@xmpp.example", opened.getStringExtra("com.heypickcup.Activities.chatActivity.remoteuser"));
    }

    @Test
    public void withTwoSendersReplyReachesTheOneWhoseNotificationItIs() throws Exception {
        // Bob writes last, so a reply to Carol's notification must not go to the latest sender.
        carol.connection.sendStanza(textLikeTheApp("from carol"));
        assertTrue(Host.await(() -> notification("Carol") != null, 10_000));
        bob.connection.sendStanza(textLikeTheApp("from bob"));
        assertTrue(Host.await(() -> notification("Bob") != null, 10_000));

        reply(notification("Carol"), "hi Carol");
        Message got = carol.nextMessage(m -> m.getBody() != null, 10_000);
        assertNotNull(got);
        assertEquals("ccc{\"message\":\"hi Carol\"}", got.getBody());
    }

    /** A text as the app sends it: with a receipt that carries its own id. */
    private static Message textLikeTheApp(String text) throws Exception {
        Message message = new Message(JidCreate.from(APP), Message.Type.chat);
        // The text goes into the JSON unescaped, so it must not contain a quote or a backslash.
        message.setBody("ccc{\"message\":\"" + text + "\"}");
        // The receipt carries the message's own id, which must not mark it received.
        message.addExtension(new DeliveryReceipt(message.getStanzaId()));
        return message;
    }

    /** Mutes Bob's chat for an hour from its menu, or unmutes it, and leaves the chat. */
    private static void mute(boolean mute) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("com.heypickcup.Activities.chatActivity.remoteuser", "15550000002@xmpp.example");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        assertTrue(shadowOf(chat.get()).clickMenuItem(mute ? R.id.menu_chat_mute : R.id.menu_chat_unmute));
        if (mute) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, 0, 0);   // 1 hour
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the click on through its handler
        }
        // Destroyed so that no chat is open when the next text arrives.
        chat.pause().stop().destroy();
        AppConstants.inBackground = true;   // the app went to the background again
    }

    /** Answers from the notification's Reply action, as the user types it there. */
    private static void reply(Notification notification, String text) throws Exception {
        Notification.Action reply = notification.actions[0];
        Intent answer = new Intent();
        Bundle results = new Bundle();
        // The receiver reads the text back under the key of the action's first RemoteInput.
        results.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), text);
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, results);
        // The intent carrying the results is filled into the action's PendingIntent.
        reply.actionIntent.send(RuntimeEnvironment.getApplication(), 0, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static Notification notification(String title) {
        for (Notification notification : notifications()) {
            // A notification without a title makes contentEquals throw.
            if (title.contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    private String status(String message) {
        try (Cursor c = resolver.query(MyContentProviders.conversationUri, null, "message=?", new String[]{message}, null)) {
            // null when no row holds that text.
            return c.moveToFirst() ? c.getString(c.getColumnIndex("delivery_status")) : null;
        }
    }
}
