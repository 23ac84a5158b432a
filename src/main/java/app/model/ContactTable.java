/*
 * Defines the column names of the table named by TABLE_NAME and, when constructed on a database,
 * creates that table if sqlite_master lists no table of that name.
 */
package app.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ContactTable {
	public static String TABLE_NAME="profilepic";

	public static final String PHONE_NUMBER="phonenumber";
	private static final String JID="jid";
	private static final String PROFILE_PIC="profilepic";
	public static final String ID="id";

	public static final String[] COLUMNS = { ID,
			PHONE_NUMBER, JID, PROFILE_PIC };

	/**
	 * Built from COLUMNS by index, so reordering that array would move the TEXT PRIMARY KEY off
	 * jid; as written, each jid has at most one row and id is a plain INTEGER.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS  "+ TABLE_NAME +"("+ COLUMNS[0] +" INTEGER ,"+COLUMNS[1] +" TEXT,"+ COLUMNS[2] +" TEXT PRIMARY KEY,"+ COLUMNS[3] +" TEXT );";

	public ContactTable(SQLiteDatabase database) {

		Cursor cursor = database
				.query("sqlite_master", new String[]{}, "type='table' AND name='" + TABLE_NAME + "';", null, null, null, null);

		int count = cursor.getCount();

		if(cursor == null || count == 0) {

			database.execSQL(CREATE_TABLE);
		}

		cursor.close();

	}

}
