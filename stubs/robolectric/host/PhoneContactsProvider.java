/*
 * Stand-in for the phone's contacts provider (com.android.contacts), which Robolectric, the Android host
 * here, does not serve. It holds no contacts of its own: it keeps what is inserted through ContactsContract
 * (RawContacts rows, and Data rows of the name and phone kinds, also through applyBatch with back
 * references) in an in-memory SQLite database and answers queries on Contacts.CONTENT_URI (_id,
 * display_name, has_phone_number) and Phone.CONTENT_URI (_id, contact_id, display_name, number, type).
 * One contact per raw contact. ShadowPhoneContactsPackageManager makes it the provider of the authority.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class PhoneContactsProvider extends ContentProvider {

    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int CONTACTS = 3;
    private static final int PHONES = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        // Uris with an id or a filter, such as contacts/5, throw in query here. The device's
        // contacts provider serves them.
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
    }

    private static final String NAME = "(SELECT n.data1 FROM data n WHERE n.raw_contact_id = %s AND n.mimetype = '"
            + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "')";

    private static final String CONTACTS_VIEW = "(SELECT r._id AS _id, " + String.format(NAME, "r._id") + " AS display_name,"
            + " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
            + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
            + " FROM raw_contacts r)";

    private static final String PHONES_VIEW = "(SELECT p._id AS _id, p.raw_contact_id AS contact_id,"
            + " p.raw_contact_id AS raw_contact_id, p.mimetype AS mimetype, p.data1 AS data1, p.data2 AS data2,"
            + " p.data3 AS data3, " + String.format(NAME, "p.raw_contact_id") + " AS display_name"
            + " FROM data p WHERE p.mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "')";

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
        database.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = MATCHER.match(uri) == RAW_CONTACTS ? "raw_contacts" : MATCHER.match(uri) == DATA ? "data" : null;
        if (table == null) {
            throw new IllegalArgumentException("Insert not supported on " + uri);
        }
        long id = database.insertOrThrow(table, "_id", values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String from;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                from = CONTACTS_VIEW;
                break;
            case PHONES:
                from = PHONES_VIEW;
                break;
            case RAW_CONTACTS:
                from = "raw_contacts";
                break;
            case DATA:
                from = "data";
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM " + from
                + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The contacts stand-in takes inserts only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The contacts stand-in takes inserts only");
    }

    @Override
    public String getType(Uri uri) {
        // Always null. The device's contacts provider gives the Uri's CONTENT_TYPE or
        // CONTENT_ITEM_TYPE.
        return null;
    }
}
