/*
 * Creates the status_view table on construction when sqlite_master lists none; the class has no
 * public column names or query methods.
 */
package app.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StatusViewTable {

    private static final String ID = "id";

    private static final String STATUS_ID = "status_id";

    private static final String SENDER_ID = "sender_id";

    private static final String DELIVERY_MESSAGE_ID = "delivery_s_id";

    private static final String RECEIVER_ID = "receiver_id";

    private static final String DELIVERY_STATUS = "delivery_s";

    /**
     * Apart from the autoincrement id there is no unique constraint, so recording the same status
     * and receiver twice stores two rows; status_id has INTEGER affinity and the other columns are
     * TEXT.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE  IF NOT EXISTS  status_view(" +
                    ID + " INTEGER PRIMARY KEY  AUTOINCREMENT," +
                    SENDER_ID  + " TEXT," +
                    RECEIVER_ID + " TEXT," +
                    DELIVERY_MESSAGE_ID + " TEXT," +
                    DELIVERY_STATUS + " TEXT," +
                    STATUS_ID + " INTEGER" +

                    ");";

    /**
     * The object keeps no reference to the database after the check.
     */
    public StatusViewTable(SQLiteDatabase database) {

        Cursor cursor = database.query("sqlite_master", new String[]{}, "type='table' AND name='status_view';", null, null, null, null);

        int count = cursor.getCount();

        if(cursor == null || count == 0) {

            database.execSQL(CREATE_TABLE);
        }

        cursor.close();

    }



}
