package lib.xmpp.core.jid;

import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Small helpers over jxmpp's JidCreate for code that builds stanzas by hand.
 */
public class JidUtils {

    /**
     * Parses any XMPP address (bare or full) into a Jid.
     */
    public static Jid parseJid(String jid) throws XmppStringprepException {
        return JidCreate.from(jid);
    }
}
