/*
 * Creates the groups table on construction when sqlite_master has no entry for it. id
 * autoincrements, and groupjid is declared UNIQUE, so two rows cannot share a room JID.
 */
package app.chatstore.schema;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class GroupStore {

    public GroupStore(SQLiteDatabase db) {
        // The empty projection makes this a pure existence check: only the row count is read.
        Cursor mCursor = db.query("sqlite_master", new String[0],
                "type='table' AND name='groups';", null, null, null, null);
        int numrec = mCursor.getCount();

        if (mCursor == null || numrec == 0) {
            // Create the groups table in the database.
            db.execSQL("CREATE TABLE IF NOT EXISTS  groups("
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "group_name" + " TEXT," + "group_desc" + " TEXT,"
                    + "groupjid" + " TEXT," + "status" + " TEXT,"
                    + "group_subject" + " TEXT ," + "UNIQUE ("
                    + "groupjid" + ")" + ");");

        }
        mCursor.close();
    }

}
