/*
 * Holds the column names of the conversation message table and creates that table on construction
 * when sqlite_master has no table named conversation. A table that already exists is left as it
 * is, so a column added to CREATE_TABLE reaches only databases created after the change.
 */
package app.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ConversationTable {

	public static final String ID = "id";
	
	public static final String SENDER_ID = "sender_id";
	
	public static final String RECEIVER_ID = "receiver_id";

	public static final String DELIVERY_STATUS = "delivery_status";
	
	public static final String TIME_STAMP = "time_stamp";

	private static final String MESSAGE = "message";

	private static final String THUMB_IMAGE = "thumb_image";

	private static final String LINK_TITLE = "link_title";

	private static final String MEDIA_URL = "media_url";

	private static final String MEDIA_NAME = "media_name";

	private static final String MIME_TYPE = "mimetype";

	/**
	 * The media file's local path.
	 */
	private static final String MEDIA_PATH = "glpath";

	private static final String CONTACT_JID = "remote_user_id";

	private static final String DOWNLOAD_URL = "server_url";

	private static final String STATUS = "message_state";

	private static final String REPLY_ID = "reply_id";

	private static final String LINK_DESP = "link_desp";

	private static final String DELIVERY_S_ID = "delivery_s_id";

	private static final String DATE_STAMP = "date_stamp";

	/**
	 * Holds the same nineteen columns as CREATE_TABLE but in a different order, so a cursor
	 * projected with this array has column indexes that differ from the table's own column order.
	 */
	public static final String[] COLUMNS=new String[]{

			ID, SENDER_ID, RECEIVER_ID, TIME_STAMP, DATE_STAMP, MESSAGE, DELIVERY_S_ID, DELIVERY_STATUS,

			MEDIA_NAME, MEDIA_URL, MIME_TYPE, MEDIA_PATH, THUMB_IMAGE, LINK_TITLE, LINK_DESP, CONTACT_JID,
			
			DOWNLOAD_URL, STATUS, REPLY_ID};

	/**
	 * id autoincrements, and every other column has TEXT affinity, so time_stamp and date_stamp
	 * compare and sort as strings; for example "10" sorts before "9".
	 */
	private static final String CREATE_TABLE =
			"CREATE TABLE  IF NOT EXISTS  conversation(" +
			ID + " INTEGER PRIMARY KEY  AUTOINCREMENT," +
			SENDER_ID + " TEXT," +
			RECEIVER_ID + " TEXT," +
			MESSAGE + " TEXT," +
			TIME_STAMP + " TEXT," +
			DATE_STAMP + " TEXT, " +
			DELIVERY_S_ID + " TEXT," +
			DELIVERY_STATUS + " TEXT," +
			MEDIA_NAME + " TEXT," +
			MEDIA_URL + " TEXT," +
		    MIME_TYPE + " TEXT," +
			MEDIA_PATH + " TEXT," +
			THUMB_IMAGE + " TEXT," +
	        LINK_TITLE + " TEXT, " +
	        CONTACT_JID + " TEXT, " +
	        DOWNLOAD_URL + " TEXT, " +
	        STATUS + " TEXT, " +
	        REPLY_ID + " TEXT, " +
			LINK_DESP + " TEXT " +

            ");";




	/**
	 * The CREATE statement runs only when the sqlite_master count is zero, and its IF NOT EXISTS
	 * clause would also make a second run harmless.
	 */
	public ConversationTable(SQLiteDatabase database) {

		Cursor cursor = database.query("sqlite_master",
				new String[] {}, "type='table' AND name='conversation';", null, null, null,
				null);

		int count = cursor.getCount();

		if(cursor == null || count == 0) {

			database.execSQL(CREATE_TABLE);
		}

		cursor.close();

	}

}
