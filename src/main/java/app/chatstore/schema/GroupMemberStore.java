/*
 * Creates the groupinfo table on construction when sqlite_master has no entry for it. The primary
 * key is the pair of group_jid and participant_jid, so a participant can belong to many groups but
 * appear only once in each.
 */
package app.chatstore.schema;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class GroupMemberStore {

    public GroupMemberStore(SQLiteDatabase db) {
        Cursor mCursor = db.query("sqlite_master", new String[0],
                "type='table' AND name='groupinfo';", null, null, null, null);
        int numrec = mCursor.getCount();
        // id is a plain INTEGER outside the key and does not autoincrement, so it stays null
        // unless a writer sets it.
        if (mCursor == null || numrec == 0) {
            // Create the groupinfo table in the database.
            db.execSQL("CREATE TABLE IF NOT EXISTS  groupinfo("
                    + "id" + " INTEGER,"
                    + "group_jid" + " TEXT," + "participant_role"
                    + " TEXT,"
                    + "participant_jid" + " TEXT, "
                    + "PRIMARY KEY( "
                    + "group_jid" + ","
                    + "participant_jid" + ")" + ");");


        }
        mCursor.close();
    }

}
