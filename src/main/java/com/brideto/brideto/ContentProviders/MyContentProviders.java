package com.brideto.brideto.ContentProviders;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import app.constants.MessageStatus;
import app.storage.DatabaseManager;

/**
 * The app's single content provider over chatdb.db (DatabaseManager). Each table has a Uri
 * (content://authority/table, and content://authority/table/id for one row), and three read-only
 * Uris give joined rows:
 * <ul>
 * <li>conversationUri reads each message together with the message it replies to
 * (reply_column_id, reply_sender_id, reply_message, reply_media_url, reply_mimetype,
 * reply_glpath; null when reply_id is null). reply_id holds the delivery_s_id (stanza id) of the
 * replied message, the id both sides of a chat share.</li>
 * <li>statusesRosterUri: one row per status sender with that sender's roster row.</li>
 * <li>joinCallRecordUri: call log rows with the caller's roster row.</li>
 * <li>joinAllUri: roster contacts that have a jabber_id, with their last message and unread
 * count, most recent chat first.</li>
 * </ul>
 * insert answers content://authority/table/id. Every write notifies the table's Uri and the
 * joined Uris built on that table, so loaders and cursor adapters reload.
 */
public class MyContentProviders extends ContentProvider {

    /**
     * Every Uri and matcher entry here is built from this, so it must be the authority the
     * provider is registered under.
     */
    public static final String authority = "com.brideto.brideto.provider";

    private static final Uri BASE_URI = Uri.parse("content://" + authority);

    public static final Uri conversationUri = Uri.withAppendedPath(BASE_URI, "conversation");

    public static final Uri rosterUri = Uri.withAppendedPath(BASE_URI, "roster");

    public static final Uri statusesUri = Uri.withAppendedPath(BASE_URI, "statuses");

    /**
     * Statuses joined with the roster, one row per sender: sender_id, the roster columns id, name,
     * jabber_id (the sender id when the sender has no roster row), profile_pic, number,
     * presence_state, blocked, is_muted, appuser, and last_status_id. Read only.
     */
    public static final Uri statusesRosterUri = Uri.withAppendedPath(BASE_URI, "statuses_roster");

    public static final Uri statusViewUri = Uri.withAppendedPath(BASE_URI, "status_view");

    public static final Uri downloadQueueUri = Uri.withAppendedPath(BASE_URI, "downloadqueue");

    public static final Uri callRecordUri = Uri.withAppendedPath(BASE_URI, "callrecord");

    /**
     * callrecord rows with the roster row whose number is the callnumber: every callrecord
     * column plus id, name and number (the callnumber when there is no roster row),
     * profile_pic, blocked and jabber_id. Read only.
     */
    public static final Uri joinCallRecordUri = Uri.withAppendedPath(BASE_URI, "join_callrecord");

    /**
     * Roster rows with a jabber_id, plus last_message_id, last_message, last_mimetype,
     * last_sender_id, last_time_stamp, last_date_stamp, last_delivery_status and unread_count of
     * the chat with that contact. Without a sort order the most recent chat comes first, then the
     * names. Read only.
     */
    public static final Uri joinAllUri = Uri.withAppendedPath(BASE_URI, "join_all");

    public static final Uri groupsUri = Uri.withAppendedPath(BASE_URI, "groups");

    public static final Uri groupInfoUri = Uri.withAppendedPath(BASE_URI, "groupinfo");

    public static final Uri groupConversationUri = Uri.withAppendedPath(BASE_URI, "groupconversation");

    private static final int CONVERSATION = 1;
    private static final int ROSTER = 2;
    private static final int STATUSES = 3;
    private static final int STATUS_VIEW = 4;
    private static final int DOWNLOAD_QUEUE = 5;
    private static final int CALL_RECORD = 6;
    private static final int GROUPS = 7;
    private static final int GROUP_INFO = 8;
    private static final int GROUP_CONVERSATION = 9;
    /**
     * Join codes sit above the table codes but, like every code, must stay below ITEM (100). That
     * keeps code % ITEM and code > ITEM able to tell tables, rows and joins apart, e.g. a roster
     * row is 102.
     */
    private static final int STATUSES_ROSTER = 20;
    private static final int JOIN_CALL_RECORD = 21;
    private static final int JOIN_ALL = 22;

    /**
     * Added to a table code for the Uri of one row.
     */
    private static final int ITEM = 100;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        addTable("conversation", CONVERSATION);
        addTable("roster", ROSTER);
        addTable("statuses", STATUSES);
        addTable("status_view", STATUS_VIEW);
        addTable("downloadqueue", DOWNLOAD_QUEUE);
        addTable("callrecord", CALL_RECORD);
        addTable("groups", GROUPS);
        addTable("groupinfo", GROUP_INFO);
        addTable("groupconversation", GROUP_CONVERSATION);
        // The joined Uris get no "/#" row form, so a row Uri on them matches nothing and match
        // throws.
        MATCHER.addURI(authority, "statuses_roster", STATUSES_ROSTER);
        MATCHER.addURI(authority, "join_callrecord", JOIN_CALL_RECORD);
        MATCHER.addURI(authority, "join_all", JOIN_ALL);
    }

    private static void addTable(String path, int code) {
        MATCHER.addURI(authority, path, code);
        // "#" matches only a numeric segment, so ".../roster/abc" is rejected rather than parsed.
        MATCHER.addURI(authority, path + "/#", code + ITEM);
    }

    /**
     * Each message with the columns of the message it replies to. The outer name stays
     * "conversation", so selections written for the table (including subqueries on it) work.
     */
    private static final String CONVERSATION_VIEW = "(SELECT c.*,"
            + " r.id AS reply_column_id,"
            + " r.sender_id AS reply_sender_id,"
            + " r.message AS reply_message,"
            + " r.media_url AS reply_media_url,"
            + " r.mimetype AS reply_mimetype,"
            + " r.glpath AS reply_glpath"
            + " FROM conversation c LEFT JOIN conversation r"
            + " ON r.id = (SELECT MIN(x.id) FROM conversation x WHERE x.delivery_s_id = c.reply_id)"
            + ") AS conversation";

    /**
     * With MAX(s.id) as the only aggregate, SQLite takes the bare roster columns from the row
     * holding the latest status, so each sender gives one row.
     */
    private static final String STATUSES_ROSTER_VIEW = "(SELECT s.sender_id AS sender_id,"
            + " r.id AS id,"
            + " r.name AS name,"
            + " COALESCE(r.jabber_id, s.sender_id) AS jabber_id,"
            + " r.profile_pic AS profile_pic,"
            + " r.number AS number,"
            + " r.presence_state AS presence_state,"
            + " r.blocked AS blocked,"
            + " r.is_muted AS is_muted,"
            + " r.appuser AS appuser,"
            + " MAX(s.id) AS last_status_id"
            + " FROM statuses s LEFT JOIN roster r ON r.jabber_id = s.sender_id"
            + " GROUP BY s.sender_id"
            + ") AS statuses_roster";

    private static final String JOIN_CALL_RECORD_VIEW = "(SELECT c.*,"
            + " r.id AS id,"
            + " COALESCE(r.name, c.callnumber) AS name,"
            + " COALESCE(r.number, c.callnumber) AS number,"
            + " r.profile_pic AS profile_pic,"
            + " r.blocked AS blocked,"
            + " r.jabber_id AS jabber_id"
            + " FROM callrecord c LEFT JOIN roster r ON r.number = c.callnumber"
            + ") AS join_callrecord";

    /**
     * Takes one argument: the delivery status counted as unread.
     */
    private static final String JOIN_ALL_VIEW = "(SELECT r.*,"
            + " m.id AS last_message_id,"
            + " m.message AS last_message,"
            + " m.mimetype AS last_mimetype,"
            + " m.sender_id AS last_sender_id,"
            + " m.time_stamp AS last_time_stamp,"
            + " m.date_stamp AS last_date_stamp,"
            + " m.delivery_status AS last_delivery_status,"
            + " (SELECT COUNT(*) FROM conversation u WHERE u.remote_user_id = r.jabber_id"
            + " AND u.delivery_status = ?) AS unread_count"
            + " FROM roster r LEFT JOIN conversation m"
            + " ON m.id = (SELECT MAX(y.id) FROM conversation y WHERE y.remote_user_id = r.jabber_id)"
            + " WHERE r.jabber_id IS NOT NULL AND length(r.jabber_id) > 0"
            + ") AS join_all";

    @Override
    public boolean onCreate() {
        // The database is opened on first use, not here, so start-up stays fast.
        return true;
    }

    /**
     * The shared handle of DatabaseManager.
     */
    private SQLiteDatabase database() {
        DatabaseManager.getInstance(getContext());
        return DatabaseManager.getDatabase();
    }

    /**
     * Table name of a table code (row Uris included), or null for the joined Uris.
     */
    private static String tableName(int code) {
        // Folds a row code onto its table, e.g. 102 to 2 (roster). Join codes 20 to 22 fall to
        // default and give null.
        switch (code % ITEM) {
            case CONVERSATION:
                return "conversation";
            case ROSTER:
                return "roster";
            case STATUSES:
                return "statuses";
            case STATUS_VIEW:
                return "status_view";
            case DOWNLOAD_QUEUE:
                return "downloadqueue";
            case CALL_RECORD:
                return "callrecord";
            case GROUPS:
                return "groups";
            case GROUP_INFO:
                return "groupinfo";
            case GROUP_CONVERSATION:
                return "groupconversation";
            default:
                return null;
        }
    }

    /**
     * Column a row Uri's id is matched against: the integer primary key, or the rowid that
     * insert returned for tables keyed otherwise.
     */
    private static String idColumn(int code) {
        switch (code % ITEM) {
            case ROSTER:
            case GROUP_INFO:
                return "rowid";
            case CALL_RECORD:
                return "callid";
            default:
                return "id";
        }
    }

    private static Uri tableUri(int code) {
        return Uri.withAppendedPath(BASE_URI, tableName(code));
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return code;
    }

    private static boolean isItem(int code) {
        return code > ITEM;
    }

    private static String[] concat(String[] first, String[] second) {
        // Returns the other array itself, possibly null; rawQuery, update and delete accept null
        // when the SQL has no "?".
        if (first == null || first.length == 0) {
            return second;
        }
        if (second == null || second.length == 0) {
            return first;
        }
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /**
     * Adds "idColumn = ?" for a row Uri in front of the caller's selection.
     */
    private static String itemSelection(int code, String selection) {
        if (!isItem(code)) {
            return selection;
        }
        String byId = idColumn(code) + " = ?";
        // The caller's selection is parenthesized so an OR in it cannot escape the id filter, e.g.
        // "id = ? AND (a = 1 OR b = 2)".
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    private static String[] itemArgs(int code, Uri uri, String[] selectionArgs) {
        if (!isItem(code)) {
            return selectionArgs;
        }
        // The id goes first because "idColumn = ?" is placed first; ".../conversation/42" gives
        // "42".
        return concat(new String[]{String.valueOf(ContentUris.parseId(uri))}, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        String from;
        String[] fromArgs = null;
        switch (code) {
            case CONVERSATION:
            case CONVERSATION + ITEM:
                // The reply columns carry their own names (reply_column_id and so on), so "id" in
                // a row Uri filter names only the message's own id. MIN picks one row when several
                // share a delivery_s_id, so no message is repeated.
                from = CONVERSATION_VIEW;
                break;
            case STATUSES_ROSTER:
                from = STATUSES_ROSTER_VIEW;
                if (TextUtils.isEmpty(sortOrder)) {
                    // Newest status first.
                    sortOrder = "last_status_id DESC";
                }
                break;
            case JOIN_CALL_RECORD:
                from = JOIN_CALL_RECORD_VIEW;
                break;
            case JOIN_ALL:
                from = JOIN_ALL_VIEW;
                // The view's "?" comes before any selection "?" in the SQL text, so its argument
                // must lead the array. concat below keeps that order.
                fromArgs = new String[]{MessageStatus.unreadStatus};
                if (TextUtils.isEmpty(sortOrder)) {
                    // Contacts with no messages have a null last_message_id. SQLite sorts nulls
                    // lowest, so in DESC order those contacts come last, ordered by name.
                    sortOrder = "last_message_id DESC, name COLLATE NOCASE";
                }
                break;
            default:
                from = tableName(code);
                break;
        }
        String where = itemSelection(code, selection);
        String[] args = concat(fromArgs, itemArgs(code, uri, selectionArgs));

        StringBuilder sql = new StringBuilder("SELECT ");
        // Projection names are pasted in as SQL and must be columns of the table or joined view;
        // none means every column.
        sql.append(projection == null || projection.length == 0 ? "*" : TextUtils.join(", ", projection));
        sql.append(" FROM ").append(from);
        if (!TextUtils.isEmpty(where)) {
            sql.append(" WHERE ").append(where);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        Cursor cursor = database().rawQuery(sql.toString(), args);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        // The joined Uris have no table, so their path names the type, e.g.
        // "vnd.android.cursor.dir/vnd.com.brideto.brideto.provider.join_all".
        String name = tableName(code) != null ? tableName(code) : uri.getLastPathSegment();
        return (isItem(code) ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.")
                + authority + "." + name;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        String table = tableName(code);
        // insert logs a failing row (for example a duplicate roster number) and answers -1.
        long id = database().insert(table, null, values);
        // -1 is SQLiteDatabase's failure answer. Nothing is notified and the caller gets null
        // instead of a row Uri.
        if (id == -1) {
            return null;
        }
        notifyChange(code);
        return ContentUris.withAppendedId(tableUri(code), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        String table = tableName(code);
        int count = database().update(table, values, itemSelection(code, selection), itemArgs(code, uri, selectionArgs));
        // Notifies only when rows changed, so a write that matches nothing does not make every
        // loader reload.
        if (count > 0) {
            notifyChange(code);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        String table = tableName(code);
        int count = database().delete(table, itemSelection(code, selection), itemArgs(code, uri, selectionArgs));
        if (count > 0) {
            notifyChange(code);
        }
        return count;
    }

    /**
     * Runs all operations in one transaction: when one fails, none of them is kept.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            // super.applyBatch calls this provider's insert, update and delete, which use the same
            // database handle, so they join this transaction. An exception skips
            // setTransactionSuccessful and endTransaction rolls everything back.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Notifies the written table's Uri and the joined Uris that read that table.
     */
    private void notifyChange(int code) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(tableUri(code));
        // Each case must list every joined Uri whose query reads this table, or its loaders will
        // show stale rows. conversationUri needs no case: it is this table's own Uri.
        switch (code % ITEM) {
            case CONVERSATION:
                uris.add(joinAllUri);
                break;
            case ROSTER:
                uris.add(statusesRosterUri);
                uris.add(joinCallRecordUri);
                uris.add(joinAllUri);
                break;
            case STATUSES:
                uris.add(statusesRosterUri);
                break;
            case CALL_RECORD:
                uris.add(joinCallRecordUri);
                break;
            default:
                break;
        }
        for (Uri changed : uris) {
            // A null observer means every registered observer is told, including the one that made
            // the change.
            getContext().getContentResolver().notifyChange(changed, null);
        }
    }
}
