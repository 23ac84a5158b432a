/*
 * Describes the download queue table and creates it on construction when sqlite_master lists no
 * table named by TABLE_NAME. Only COLUMNS is public, so the other column names are reachable only
 * through that array.
 */
package app.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DownloadQueueTable {

    private static final String TABLE_NAME = "downloadqueue";

    private static final String ID = "id";

    private static final String DIR_TYPE = "dir_type";

    private static final String SEND_FROM = "send_from";

    private static final String DELIVERY_MESSAGE_ID = "delivery_s_id";

    private static final String MESSAGE_ID = "message_id";

    private static final String REFERENCE_ID = "download_reference_id";

    private static final String MEDIA_LOCAL_PATH = "media_path";

    private static final String MIME_TYPE = "mimetype";

    private static final String MEDIA_NAME = "media_name";

    private static final String DOWNLOAD_URL = "download_url";

    private static final String DOWNLOAD_COUNT = "download_count";

    private static final String STATUS = "download_status";

    /**
     * Holds twelve names, the same set as CREATE_TABLE in a different order; a cursor queried with
     * this array has its column indexes in this order, so STATUS is index 2.
     */
    public static final String[] COLUMNS = { ID, SEND_FROM, STATUS, MESSAGE_ID, DOWNLOAD_URL, DOWNLOAD_COUNT, REFERENCE_ID, MEDIA_LOCAL_PATH, MIME_TYPE, MEDIA_NAME, DIR_TYPE,DELIVERY_MESSAGE_ID };

    /**
     * id autoincrements, so queue rows get increasing ids; download_count and the other columns
     * have TEXT affinity, so a count written as a number is stored as text.
     */
    private static final String CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME + "(" +
            ID + " INTEGER PRIMARY KEY  AUTOINCREMENT," +
            SEND_FROM + " TEXT," +
            DOWNLOAD_URL + " TEXT," +
            STATUS + " TEXT," +
            REFERENCE_ID + " TEXT," +
            MEDIA_NAME + " TEXT, " +
            MEDIA_LOCAL_PATH + " TEXT," +
            MIME_TYPE + " TEXT," +
            DOWNLOAD_COUNT + " TEXT," +
            DIR_TYPE + " TEXT," +
            DELIVERY_MESSAGE_ID + " TEXT," +
            MESSAGE_ID + " TEXT " +
            ");";

    /**
     * Building an instance only makes sure the table exists, and the object keeps no reference to
     * the database.
     */
    public DownloadQueueTable(SQLiteDatabase database) {

        Cursor cursor = database.query("sqlite_master", new String[]{}, "type='table' AND name='" + TABLE_NAME + "';", null, null, null, null);

        int count = cursor.getCount();

        if(cursor == null || count == 0) {

            database.execSQL(CREATE_TABLE);
        }

        cursor.close();

    }

}
