package com.brideto.brideto.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.jxmpp.jid.impl.JidCreate;

import app.auth.phone.ReplyFragment;

import java.time.Duration;

/** The chat screen as ContactsAdapter opens it, the app as 15550000001 and the peer 15550000002 on Prosody. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest {

    private static final String PEER = "15550000002@xmpp.example";
    private static Peer peer;
    private AbstractXMPPConnection app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        app = Host.login("15550000001");
        if (peer == null) {
            peer = Peer.login("15550000002");
            peer.sharePresenceWith(app);
        }
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(MyContentProviders.conversationUri, null, null);   // the database outlives a test
        resolver.delete(MyContentProviders.rosterUri, "number=?", new String[]{"15550000002"});
        ContentValues contact = new ContentValues();
        contact.put("number", "15550000002");
        contact.put("name", "Bob");
        contact.put("jabber_id", PEER);
        contact.put("appuser", 1);
        resolver.insert(MyContentProviders.rosterUri, contact);
    }

    @AfterClass
    public static void closePeer() {
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void hiReachesThePeerAndItsRowTurnsReceived() throws Exception {
        ChatActivity chat = open();
        type(chat, "hi");

        Message got = peer.nextMessage(m -> m.getBody() != null, 10_000);
        assertNotNull(got);
        assertEquals("ccc{\"message\":\"hi\"}", got.getBody());
        assertTrue(Host.await(() -> "received".equals(status("hi")), 10_000));
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        assertTrue(Host.await(() -> list.getChildCount() == 1, 5_000));
    }

    @Test
    public void peerTextShowsAndThePeerIsToldItWasRead() throws Exception {
        ChatActivity chat = open();
        String id = "p" + System.nanoTime();
        peer.send(APP, id, "ccc{\"message\":\"hello\"}");

        assertTrue(Host.await(() -> find(chat.findViewById(R.id.chat_recycler_view), "hello") != null, 10_000));
        Message read = peer.nextMessage(m -> m.getExtension("read", "urn:xmpp:read") != null, 10_000);
        assertNotNull(read);
        assertTrue(read.getExtension("read", "urn:xmpp:read").toXML(null).toString().contains(id));
        assertTrue(Host.await(() -> "read".equals(status("hello")), 5_000));
    }

    @Test
    public void replyCarriesTheQuotedIdAndShowsAsAReplyRow() throws Exception {
        ChatActivity chat = open();
        String id = "p" + System.nanoTime();
        peer.send(APP, id, "ccc{\"message\":\"lunch?\"}");
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        assertTrue(Host.await(() -> find(list, "lunch?") != null, 10_000));

        longPress(list, row(list, find(list, "lunch?")));
        assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_chat_reply));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.getFragmentManager().findFragmentById(R.id.chat_reply_container) instanceof ReplyFragment);
        type(chat, "sure");

        Message got = peer.nextMessage(m -> m.getBody() != null, 10_000);
        assertEquals("ccc{\"replyId\":\"" + id + "\",\"message\":\"sure\"}", got.getBody());
        assertTrue(Host.await(() -> find(list, "sure") != null
                && list.getChildViewHolder(row(list, find(list, "sure"))).getItemViewType() == 25, 5_000));
    }

    @Test
    public void peerTypingShowsTypingUntilItPauses() throws Exception {
        ChatActivity chat = open();
        peer.connection.sendStanza(chatState(ChatState.composing));
        assertTrue(Host.await(() -> "typing…".equals(String.valueOf(chat.getSupportActionBar().getSubtitle())), 10_000));
        peer.connection.sendStanza(chatState(ChatState.paused));
        assertTrue(Host.await(() -> !"typing…".equals(String.valueOf(chat.getSupportActionBar().getSubtitle())), 10_000));
    }

    @Test
    public void peerCardAndLocationShowTheNameNumberAndMap() throws Exception {
        ChatActivity chat = open();
        peer.send(APP, "c" + System.nanoTime(), "con{\"conname\":\"Ann Lee\",\"firstname\":\"Ann\",\"lastname\":\"Lee\","
                + "\"phonearray\":[{\"number\":\"+1 555 0100\",\"type\":\"Mobile\"}],\"emailarray\":[]}");
        peer.send(APP, "l" + System.nanoTime(), "LocHome: (12.5,77.6)");
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);

        assertTrue(Host.await(() -> find(list, "Ann Lee") != null && find(list, "+1 555 0100") != null, 10_000));
        assertTrue(Host.await(() -> {
            ImageView map = list.findViewById(R.id.img_mappreview);
            return map != null && map.getDrawable() instanceof BitmapDrawable;
        }, 15_000));
        Bitmap map = ((BitmapDrawable) ((ImageView) list.findViewById(R.id.img_mappreview)).getDrawable()).getBitmap();
        assertEquals(0xEA4335, map.getPixel(map.getWidth() / 2, map.getHeight() / 2) & 0xFFFFFF);   // the stand-in's marker
    }

    private ChatActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("com.heypickcup.Activities.chatActivity.remoteuser", PEER);
        intent.putExtra(ChatActivity.USERNAME_EXTRA, "Bob");
        intent.putExtra("profilepic", (String) null);
        intent.putExtra("blocked_state", "0");
        intent.putExtra("mute_until", "0");
        intent.putExtra("mute_index", "0");
        intent.putExtra("com.hey.heypickup.Activities.chatActivity.initiator", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return chat;
    }

    private static void type(ChatActivity chat, String text) {
        EditText input = chat.findViewById(R.id.chat_message_input);
        input.setText(text);
        chat.findViewById(R.id.chat_send_button).performClick();
    }

    private String status(String message) {
        try (Cursor c = resolver.query(MyContentProviders.conversationUri, null, "message=?", new String[]{message}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("delivery_status")) : null;
        }
    }

    private static final String APP = "15550000001@xmpp.example";

    private static Message chatState(ChatState state) throws Exception {
        Message message = new Message(JidCreate.from(APP), Message.Type.chat);
        message.addExtension(new ChatStateExtension(state));
        return message;
    }

    /** The view under root that shows this text, or null. */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list's row that holds the view. */
    private static View row(RecyclerView list, View view) {
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Holds a finger on the row as long as a long press takes. */
    private static void longPress(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
