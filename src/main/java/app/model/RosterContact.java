/*
 * Serves two roles: an instance built with a database creates the roster table, while the
 * no-argument constructor gives a serializable contact value with phone number, jid, names,
 * picture, colour, presence and mute fields. lookupContactName turns a phone number into a device
 * contact's display name through the contacts provider, and parses the number with libphonenumber
 * so it can retry in international format. ChatDbHelper uses the column-name constants when its
 * upgrade adds is_muted, muted_id and iscontact to older roster tables.
 */
package app.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;

public class RosterContact implements Serializable {

    public static final String TAG=RosterContact.class.getSimpleName();

    private static final String ID = "id";
    public static final String NUMBER_ = "number";
    private static final String APPUSER = "appuser";
    private static final String IS_GROUP = "is_group";
    private static final String PROFILEPIC = "profile_pic";
    private static final String USER_NAME="name";
    private static final String JABBER_ID="jabber_id";
    private static final String PRESENCE_STATE="presence_state";
    private static final String BACK_COLOR = "back_color";
    public static final String SHORTNAME = "short_name";
    private static final String BLOCKED = "blocked";
    public static final String IS_MUTED = "is_muted";
    public static final String MUTED_ID = "muted_id";
    public static final String ISCONTACT = "iscontact";


    public String alias;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String phoneNumber;
    private String jabberId;
    private String profilePic;
    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    private String displayName;
    /**
     * Starts false rather than null, so getMuted returns false until setMuted is called, unless
     * null is passed in.
     */
    private Boolean muted = false;
    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    private String backColor;
    private String presence;

    /**
     * Holds thirteen names; is_group is in CREATE_TABLE but not here, so a query that projects
     * this array never returns it.
     */
    public static final String[] COLUMNS = {ID, USER_NAME,PROFILEPIC,JABBER_ID,NUMBER_,APPUSER,SHORTNAME,BACK_COLOR,PRESENCE_STATE,BLOCKED,IS_MUTED,MUTED_ID,ISCONTACT};

    /**
     * number is the TEXT primary key, so a phone number has at most one roster row, while id is a
     * plain INTEGER; the blocked, is_muted and iscontact values are stored as TEXT, not as
     * booleans.
     */
    private static final String CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS  roster("+ID +" INTEGER ,"+NUMBER_ +" TEXT PRIMARY KEY,"+ APPUSER +" INTEGER," + IS_GROUP +" INTEGER," + PROFILEPIC +" TEXT," +USER_NAME +" TEXT,"
            +SHORTNAME +" TEXT,"+BLOCKED+" TEXT,"+IS_MUTED+" TEXT,"+MUTED_ID+" TEXT,"+BACK_COLOR+" TEXT,"+ISCONTACT+" TEXT,"+PRESENCE_STATE+" TEXT,"+JABBER_ID+" TEXT"+");";

    public String getJabberId() {
        return jabberId;
    }

    public void setJabberId(String jabberId) {
        this.jabberId = jabberId;
    }

    public Boolean getMuted() {
        return muted;
    }

    private String mutedId;

    /**
     * Value-object constructor: it touches no database and leaves every field null except muted.
     */
    public RosterContact(){

    }

    public void setMutedId(String mutedId) {
        this.mutedId = mutedId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setPresenceCode(int presenceCode) {
    }

    public void setBlockedFlag(Boolean blockedFlag) {
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setStatusText(String statusText) {

    }

    public void setNote(String note) {

    }

    public void setAvatarUrl(String avatarUrl) {
    }

    public String getPresence() {
        return presence;
    }

    public void setPresence(String presense) {
        this.presence = presense;
    }

    public String getMutedId() {
        return mutedId;
    }

    /**
     * Table constructor: it checks sqlite_master for roster and runs CREATE_TABLE only when no
     * such table is found, while the new object's value fields stay unset.
     */
    public RosterContact(SQLiteDatabase database) {

        Cursor cursor = database
                .query("sqlite_master", new String[]{}, "type='table' AND name='roster';", null, null, null, null);

        int count = cursor.getCount();

        if(cursor == null || count == 0) {

            database.execSQL(CREATE_TABLE);
        }

        cursor.close();

    }

    /**
     * Returns the display name of the first device contact that matches the number, or null when
     * none matches; it needs the READ_CONTACTS permission and uses no instance fields.
     */
    public String lookupContactName(Context context, String phoneNumber) {
        String name = null;

        PhoneNumberUtil phoneUtil=PhoneNumberUtil.getInstance();

        Phonenumber.PhoneNumber numberRegion = null;
        try {
            // The region "PK" applies only when the number is not written in international form
            // with a leading plus; if parsing fails, the exception is printed and numberRegion
            // stays null.
            numberRegion = phoneUtil.parse(phoneNumber,"PK");

        }catch (NumberParseException e){
            System.err.println("NumberParseException was thrown: " + e.toString());

        }

        // The first lookup uses the number exactly as given, URI-encoded into the PhoneLookup
        // filter path, and asks only for the display name.
        Cursor contactLookup=context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                new String[] { android.provider.ContactsContract.Contacts.DISPLAY_NAME },
                null, null, null);


        // Only a null cursor, not an empty one, leads to the retry with the parsed number in
        // international format.
        if (contactLookup == null) {

            String newPhoneNumber= phoneUtil.format(numberRegion, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);


            Log.e(TAG,"International:"+newPhoneNumber);
            contactLookup=context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(newPhoneNumber)),
                    new String[] { android.provider.ContactsContract.Contacts.DISPLAY_NAME },
                    null, null, null);


            if (contactLookup == null) {
                 // This builds the same international string as the previous attempt and runs the
                 // same query again; a third null result returns null.
                 newPhoneNumber= phoneUtil.format(numberRegion, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

                Log.e(TAG,"International:"+newPhoneNumber);
                contactLookup=context.getContentResolver().query(
                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(newPhoneNumber)),
                        new String[] { android.provider.ContactsContract.Contacts.DISPLAY_NAME },
                        null, null, null);

                if (contactLookup == null) {
                    return null;
                }

            }

        }

        // Example: a number with no matching contact gives an empty cursor, so moveToFirst is
        // false and name stays null.
        if (contactLookup.moveToFirst()) {
           name = contactLookup.getString(contactLookup.getColumnIndex(android.provider.ContactsContract.Data.DISPLAY_NAME));
        }
        // Every path that reaches this point closes the cursor here, including the no-match case.
        if(contactLookup != null && !contactLookup.isClosed()) {
            contactLookup.close();
        }

        return name;

    }

}
