package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPreferences;

/** Needs the XMPP server of servers/start.sh (account 15550000001, the app's default password). */
@RunWith(RobolectricTestRunner.class)
public class XmppConnectionManagerTest {

    @Test
    public void loggedInUserConnectsOverTlsAndAuthenticates() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.saveString("localuserJID", "15550000001@xmpp.example");
        // Marked logged in before getConnection, which is expected to sign in with the saved JID.
        prefs.setLoggedIn(true);

        AbstractXMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
        // Authentication is asynchronous, so poll for up to 20 s rather than check only once.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!connection.isAuthenticated() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        try {
            assertTrue(connection.isAuthenticated());
            assertTrue(connection.isSecureConnection());
            assertEquals("15550000001@xmpp.example", connection.getUser().asBareJid().toString());
        } finally {
            // Runs even when an assertion fails, so no live session is left for later tests.
            connection.disconnect();
            prefs.setLoggedIn(false);   // the preferences object outlives the test
        }
    }
}
