/*
 * Creates the mediaqueue table on construction when sqlite_master lists no table of that name; the
 * class exposes no column names.
 */
package app.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MediaQueueTable {

	private static final String ID = "id";
	private static final String CONTACT_ID = "con_id";
	private static final String SENDER_ID = "sender_id";
	private static final String RECEIVER_ID = "receiver_id";

	private static final String MEDIA_URL = "media_url";

	private static final String MEDIA_NAME = "media_name";

	private static final String STATUS = "status";

	/**
	 * id autoincrements and con_id has INTEGER affinity; the sender, receiver, media name, URL and
	 * status columns are TEXT, so status values are stored as strings.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS   mediaqueue("
			+ ID + " INTEGER PRIMARY KEY  AUTOINCREMENT,"
			+ SENDER_ID + " TEXT," +
			RECEIVER_ID + " TEXT," +
			CONTACT_ID + " INTEGER," +
			MEDIA_NAME + " TEXT," +
			MEDIA_URL
			+ " TEXT," + STATUS + " TEXT " + ");";

	/**
	 * The instance keeps no state, so only the side effect of creating the table matters.
	 */
	public MediaQueueTable(SQLiteDatabase database) {

		Cursor cursor = database.query("sqlite_master",
				new String[] {}, "type='table' AND name='mediaqueue';", null, null, null,
				null);

		int count = cursor.getCount();

		if (cursor == null || count == 0) {

			database.execSQL(CREATE_TABLE);

		}

		cursor.close();

	}

}
