package app.chat2;

import android.text.TextUtils;

import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Converts between the app's XMPP addresses ({@code <digits>@xmpp.example[/resource]}) and the
 * plain numbers and usernames shown to the user or sent to the upload server.
 */
public class IdFormatter {

    public static final String TAG = "IdFormatter";

    /**
     * The number part of an address, for form fields and display: "123@xmpp.example/res" gives
     * "123". A value without "@" is returned unchanged, so formatting twice is harmless.
     */
    public static String format(String jidOrNumber) {
        // Null in gives null out, unlike toUsername, which gives "".
        if (jidOrNumber == null) {
            return null;
        }
        // Stripping first keeps an "@" inside a resource from counting: "123/a@b" gives "123".
        String bare = stripResource(jidOrNumber);
        int at = bare.indexOf('@');
        return at >= 0 ? bare.substring(0, at) : bare;
    }

    /**
     * Same as {@link #format(String)}; used for the sender name sent with status uploads.
     */
    public static String formatId(String id) {
        return format(id);
    }

    /**
     * The value stored in the roster name/number columns and the call log's callnumber column
     * for a contact known only by its address.
     */
    public static String formatIdentifier(String jid) {
        return format(jid);
    }

    /**
     * The address without its resource, the form kept in the roster's jabber_id column:
     * "123@xmpp.example/App-Chat123" gives "123@xmpp.example".
     */
    public static String stripResource(String jid) {
        // Cuts at the first "/"; text without one is returned as is. A null jid throws
        // NullPointerException.
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    /**
     * The bare address as a Jid. A plain number gets the XMPP domain appended. Returns null when
     * the text is not a valid address.
     */
    public static Jid toBareJid(String jidOrNumber) {
        // Both null and "" give null, with no exception.
        if (TextUtils.isEmpty(jidOrNumber)) {
            return null;
        }
        String bare = stripResource(jidOrNumber);
        // A plain number such as "123" becomes "123@" followed by DOMAIN.
        if (bare.indexOf('@') < 0) {
            bare = bare + "@" + XmppConnectionManager.DOMAIN;
        }
        try {
            // Text that is not a valid bare address gives null rather than an exception, so
            // callers must check for null.
            return JidCreate.entityBareFrom(bare);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The local part used as the XMPP login name: "123@xmpp.example" gives "123"; a value that is
     * already a username is returned unchanged, and null gives "".
     */
    public static String toUsername(String jid) {
        return jid == null ? "" : format(jid);
    }
}
