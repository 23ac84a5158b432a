/*
 * Makes sure the callrecord table exists. Building a CallStore on an open database looks the table
 * up in sqlite_master and runs CREATE TABLE when no matching row comes back.
 */
package com.brideto.brideto.Webrtc.Activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CallStore {

    // Creates the callrecord table when sqlite_master does not list it yet
    public CallStore(SQLiteDatabase sqLiteDatabase) {
        // An empty column array selects all columns. Only the row count matters here, and 0 means
        // callrecord is not listed yet.
        Cursor query = sqLiteDatabase.query("sqlite_master", new String[0], "type='table' AND name='callrecord';", null, null, null, null);
        int count = query.getCount();
        if (query == null || count == 0) {
            sqLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS  callrecord(" +
                    "callid INTEGER PRIMARY KEY  AUTOINCREMENT," +
                    "callnumber TEXT," +
                    "time INTEGER," +
                    "incoming INTEGER," +
                    "hangupreason INTEGER," +
                    "callduration TEXT," +
                    "callstate TEXT," +
                    "calltype TEXT );");
        }
        query.close();
    }
}
