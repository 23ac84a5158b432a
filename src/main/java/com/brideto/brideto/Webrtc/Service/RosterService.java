package com.brideto.brideto.Webrtc.Service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.R;
import com.brideto.brideto.Services.GetProfilePicsIntentService;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.prefs.AppPreferences;

/**
 * Contact sync service started by MainMenuActivity (with startForegroundService on Android O and
 * later) once the permissions are held. In the foreground, on a worker thread, it writes one roster
 * row per phone number of the phone's contacts, then asks the server which of them use the app
 * (GetProfilePicsIntentService) and stops.
 */
public class RosterService extends Service {

    private static final String TAG = RosterService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 1012;
    /** One sync at a time, so two starts do not insert the same number twice. */
    private static final ExecutorService SYNC_EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A service started with startForegroundService must call startForeground soon, so this
        // happens before any sync work.
        startForeground(NOTIFICATION_ID,
                ForgroundEnablingServices.buildNotification(this, R.string.roster_sync_notification_text));
        SYNC_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                syncContacts();
                // Runs after the sync so the server check sees the new rows.
                GetProfilePicsIntentService.start(RosterService.this);
                stopForeground(true);
                // stopSelf(startId) stops nothing if a later start arrived; that start's own task
                // stops the service when its sync ends.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Reads the contacts as LoadingActivity.loadContacts does. New numbers are inserted; known ones
     * only get their name and short name again, so blocking, muting, pictures and the app-user mark
     * stay. The user's own number is skipped.
     */
    public void syncContacts() {
        ContentResolver contentResolver = getContentResolver();
        String ownNumber = AppPreferences.getInstance().get("phone");
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // The query can return null. Nothing is synced then, but the server check and the stop
        // still run.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Contacts without a number skip the second query.
            if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                while (phoneCursor.moveToNext()) {
                    // Formatting makes "0300 1234567" and "+92 300 1234567" the same number, so
                    // one row serves both.
                    String number = formatNumber(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    String name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // Text that is not a number and the user's own number are skipped. A missing
                    // name falls back to the number.
                    if (number != null && !number.equals(ownNumber)) {
                        saveContact(number, name != null ? name : number);
                    }
                }
                phoneCursor.close();
            }
        }
        cursor.close();
    }

    private void saveContact(String number, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("short_name", initials(name));
        // Update first and insert only when no row has the number. That way "iscontact" and the
        // number are written only on insert, and the other columns of a known row stay.
        if (getContentResolver().update(MyContentProviders.rosterUri, values, "number=?", new String[]{number}) == 0) {
            values.put("number", number);
            values.put("iscontact", 1);
            getContentResolver().insert(MyContentProviders.rosterUri, values);
        }
    }

    /**
     * The number as the app keeps the user's own (PhoneVerificationFragment): the international
     * format without spaces, "+92 300 1234567" for "0300 1234567" in region PK. Null when the text
     * is no phone number.
     */
    public static String formatNumber(String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            return phoneUtil.format(phoneUtil.parse(number, AppPreferences.getInstance().getRegion()),
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replaceAll("\\s+", "");
        } catch (NumberParseException e) {
            Log.e(TAG, "Not a phone number: " + number);
            return null;
        }
    }

    /** The first letters of the first two words: "Ann Lee" gives "AL". */
    public static String initials(String name) {
        StringBuilder initials = new StringBuilder();
        // trim avoids an empty first word. An empty name still splits into one empty word, which
        // is skipped, giving "".
        for (String word : name.trim().split("\\s+")) {
            // Stops after two letters: "Mary Ann Lee" gives "MA".
            if (!word.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        return initials.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
