package com.brideto.brideto.Muc.MAM;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the mamstore table, which keeps the message archive (XEP-0313) paging state per chat
 * or room: the id of the last archived message fetched and its time, so the next query can ask
 * only for what came after it.
 */
public class MamStore {

    private static final String TABLE_NAME = "mamstore";

    private static final String ID = "id";

    /**
     * Bare JID of the chat partner or the room.
     */
    private static final String JID = "jid";

    /**
     * Archive id of the last message fetched (the "after" of the next page).
     */
    private static final String LAST_ARCHIVE_ID = "last_archive_id";

    private static final String LAST_STAMP = "last_stamp";

    /**
     * JID is UNIQUE, so each chat or room has at most one paging row; a second plain insert for
     * the same JID fails on the constraint.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME + "(" +
                    ID + " INTEGER PRIMARY KEY  AUTOINCREMENT," +
                    JID + " TEXT UNIQUE," +
                    LAST_ARCHIVE_ID + " TEXT," +
                    LAST_STAMP + " TEXT" +
                    ");";

    /**
     * Creates the table only when sqlite_master has no entry for it.
     */
    public MamStore(SQLiteDatabase database) {

        // Any row back means the table already exists; the empty column list is enough, since only
        // the row count is used.
        Cursor cursor = database.query("sqlite_master", new String[]{}, "type='table' AND name='" + TABLE_NAME + "';", null, null, null, null);

        int count = cursor.getCount();

        if (count == 0) {

            database.execSQL(CREATE_TABLE);
        }

        cursor.close();
    }
}
