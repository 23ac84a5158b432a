/*
 * Ensures the groupconversation table exists in the given SQLite database, creating it on
 * construction when sqlite_master lists no table by that name. The public columns array holds the
 * same fifteen names as the CREATE statement, but in a different order.
 */
package app.chatstore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ConversationStore  {

    /**
     * The order differs from the table's: message follows date_stamp here but group_id in the
     * CREATE statement. Read cursor columns by name, or use this array as the projection, rather
     * than relying on creation order.
     */
    public static final String[] columns = {
            "id",
            "sender_nickname",
            "receiver_id",
            "group_id",
            "stanza_id",
            "time_stamp",
            "date_stamp",
            "message",
            "delivery_id",
            "delivery_status",
            "media_name",
            "media_url",
            "mimetype",
            "glpath",
            "thumb_image"};

    public ConversationStore(SQLiteDatabase db) {
        // The projection is empty and the selection matches the table's entry by type and name, so
        // the row count alone answers whether the table exists.
        Cursor mCursor = db.query("sqlite_master", new String[0],
                "type='table' AND name='groupconversation';", null, null, null,
                null);
        // A count of 1 means the table is present and creation is skipped. Because the statement
        // also says IF NOT EXISTS, running it again would leave an existing table untouched.
        int numrec = mCursor.getCount();
        // Only id is an integer, and it autoincrements. Every other column, including time_stamp
        // and date_stamp, is TEXT, so sorting on them compares strings.
        if (mCursor == null || numrec == 0) {
            // Create a new conversation table in the database.
            db.execSQL("CREATE TABLE  IF NOT EXISTS  groupconversation("
                    + "id"
                    + " INTEGER PRIMARY KEY  AUTOINCREMENT,"
                    + "sender_nickname"
                    + " TEXT,"
                    + "receiver_id"
                    + " TEXT,"
                    + "group_id"
                    + " TEXT,"
                    + "message"
                    + " TEXT,"
                    + "stanza_id"
                    + " TEXT,"
                    + "time_stamp"
                    + " TEXT,"
                    + "date_stamp"
                    + " TEXT, "
                    + "delivery_id"
                    + " TEXT,"
                    + "delivery_status"
                    + " TEXT,"
                    + "media_name"
                    + " TEXT,"
                    + "media_url"
                    + " TEXT,"
                    + "mimetype"
                    + " TEXT,"
                    + "glpath"
                    + " TEXT,"
                    + "thumb_image"
                    + " TEXT );");
        }
        // Runs on both paths, after the table is created or found.
        mCursor.close();
    }
}
