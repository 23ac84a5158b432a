package com.brideto.brideto.Muc.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;

import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.chatstore.MucManager;
import app.model.RosterContact;

/** Needs the servers of servers/start.sh: the app, as 15550000001, creates a group with 15550000002. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreationServiceTest {

    @Test
    public void groupIsStoredAndCreatedOnTheServerWithTheParticipantInvitedAsMember() throws Exception {
        Host.startProcess();
        Host.login("15550000001");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Host.addAppUser("15550000002", "Bob");
        ArrayList<RosterContact> participants = new ArrayList<>();
        try (Cursor c = resolver.query(MyContentProviders.rosterUri, null, "number=?", new String[]{"15550000002"}, null)) {
            c.moveToFirst();
            RosterContact member = new RosterContact();
            member.setPhoneNumber(c.getString(c.getColumnIndex("number")));
            member.setJabberId(c.getString(c.getColumnIndex("jabber_id")));
            participants.add(member);
        }

        try (Peer bob = Peer.login("15550000002")) {
            RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), GroupCreationService.class)
                    .setAction("com.brideto.brideto.MucManager.action.groupcreation")
                    .putExtra("com.brideto.brideto.MucManager.extra.groupname", "family")
                    .putExtra("com.brideto.brideto.MucManager.extra.participant", participants));
            Host.runStartedServices();

            // the service writes the groups row, then its participants' rows
            assertTrue(Host.await(() -> count(resolver, MyContentProviders.groupsUri) == 1
                    && count(resolver, MyContentProviders.groupInfoUri) == 1, 20_000));
            String room;
            try (Cursor c = resolver.query(MyContentProviders.groupsUri, null, null, null, null)) {
                c.moveToFirst();
                room = c.getString(c.getColumnIndex("groupjid"));
                assertTrue(room, room.matches("family[0-9a-v]+@conference\\.xmpp\\.example"));
                assertEquals("family", c.getString(c.getColumnIndex("group_name")));
            }
            try (Cursor c = resolver.query(MyContentProviders.groupInfoUri, null, "group_jid=?", new String[]{room}, null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                assertEquals("15550000002@xmpp.example", c.getString(c.getColumnIndex("participant_jid")));
            }
            // the server keeps its data between runs: invitations left unread by earlier runs come first
            assertNotNull(bob.nextMessage(m -> MUCUser.from(m) != null && MUCUser.from(m).getInvite() != null
                    && m.getFrom().asBareJid().toString().equals(room), 20_000));
            MultiUserChat muc = bob.room(room);
            assertEquals(List.of("15550000002@xmpp.example"), jids(muc.getMembers()));
            assertEquals(List.of("15550000001@xmpp.example"), jids(muc.getOwners()));
            // a second connection's MucManager gives that connection's room, not the app's
            assertSame(muc, MucManager.getInstance(bob.connection).getChatRoom(muc.getRoom()));
        }
    }

    private static int count(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static List<String> jids(List<Affiliate> affiliates) {
        List<String> jids = new ArrayList<>();
        for (Affiliate affiliate : affiliates) {
            jids.add(affiliate.getJid().toString());
        }
        return jids;
    }
}
