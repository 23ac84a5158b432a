package app.chatstore.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Needs the servers of servers/start.sh: the app, as 15550000002, is invited by a plain client as
 * 15550000001 to a room it created, joins it and stores the room's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MucInvitationListenerTest {

    @Test
    public void invitedAppJoinsTheRoomAndStoresItWithItsMember() throws Exception {
        try (Peer alice = Peer.login("15550000001")) {
            String room = invitedRoom(alice, "friends").getRoom().toString();

            // The member row is written some time after the join, so wait up to 10 s for exactly
            // one.
            assertTrue(Host.await(() -> count(MyContentProviders.groupInfoUri, "group_jid=? AND participant_jid=?",
                    room, "15550000002@xmpp.example") == 1, 10_000));
            // Exactly one group row, so the join does not store the room twice.
            assertEquals(1, count(MyContentProviders.groupsUri, "groupjid=?", room));
        }
    }

    @Test
    public void textSentToAJoinedRoomIsStoredAsAGroupMessage() throws Exception {
        try (Peer alice = Peer.login("15550000001")) {
            MultiUserChat room = invitedRoom(alice, "club");
            Message hello = room.createMessage();
            // The "ccc" prefix is stored with the body, yet the row below holds only "hello".
            hello.setBody("ccchello");
            room.sendMessage(hello);

            String roomJid = room.getRoom().toString();
            // Waits for the first row; the exact count checked next also shows the message was not
            // stored twice.
            assertTrue(Host.awaitWithServices(() -> count(MyContentProviders.groupConversationUri, "group_id=?", roomJid) > 0, 20_000));
            try (Cursor c = resolver().query(MyContentProviders.groupConversationUri, null, "group_id=?", new String[]{roomJid}, null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                assertEquals("hello", c.getString(c.getColumnIndex("message")));
                assertEquals("message", c.getString(c.getColumnIndex("mimetype")));
                // sender_nickname holds the sender's bare JID, not its nickname in the room.
                assertEquals("15550000001@xmpp.example", c.getString(c.getColumnIndex("sender_nickname")));
                // The stored stanza id is the one the sender gave the message.
                assertEquals(hello.getStanzaId(), c.getString(c.getColumnIndex("stanza_id")));
            }
        }
    }

    @Test
    public void videoAudioAndPlaceSentToAJoinedRoomAreStoredWithWhatTheyCarry() throws Exception {
        try (Peer alice = Peer.login("15550000001")) {
            MultiUserChat room = invitedRoom(alice, "media");
            // The video row needs only some media_url, the audio row the exact URL, and the
            // location row the text after "Loc".
            room.sendMessage("vid,https://mm1.messenger.example/files/videos/clip.mp4");
            room.sendMessage("aud,https://mm1.messenger.example/files/audio/note.mp3");
            room.sendMessage("LocMain Street");

            String roomJid = room.getRoom().toString();
            // Waits for all three rows, since they may be stored in any order.
            assertTrue(Host.awaitWithServices(() -> count(MyContentProviders.groupConversationUri, "group_id=?", roomJid) == 3, 20_000));
            assertEquals(1, count(MyContentProviders.groupConversationUri, "group_id=? AND mimetype='video' AND media_url IS NOT NULL", roomJid));
            assertEquals(1, count(MyContentProviders.groupConversationUri, "group_id=? AND mimetype='audio' AND media_url=?",
                    roomJid, "https://mm1.messenger.example/files/audio/note.mp3"));
            assertEquals(1, count(MyContentProviders.groupConversationUri, "group_id=? AND mimetype='location' AND message='Main Street'", roomJid));
        }
    }

    /** The app logged in as 15550000002, invited the way MucRoom does (membership, then invitation), in the room. */
    private static MultiUserChat invitedRoom(Peer alice, String name) throws Exception {
        // The app is running and logged in before the room exists, so it is online for the
        // invitation.
        Host.startProcess();
        Host.login("15550000002");
        // The timestamp gives each run a new room name, so none is reused on the server.
        MultiUserChat room = alice.createRoom(name + System.currentTimeMillis() + "@conference.xmpp.example");
        EntityBareJid app = JidCreate.entityBareFrom("15550000002@xmpp.example");
        // Membership is granted before the invitation is sent, the same order as MucRoom.
        room.grantMembership(app);
        room.invite(app, "invite Room");
        // The app joins with its number as nickname; seeing that occupant shows it took the
        // invitation.
        EntityFullJid occupant = JidCreate.entityFullFrom(room.getRoom() + "/15550000002");
        assertTrue(Host.await(() -> room.getOccupants().contains(occupant), 20_000));
        return room;
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * The args bind the "?" placeholders in order; the cursor is closed once counted.
     */
    private static int count(android.net.Uri uri, String selection, String... args) {
        try (Cursor c = resolver().query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }
}
