/*
 * Creates the dliveryreceipts table on construction when sqlite_master has no entry with that
 * name, and exposes the names of its sender and message id columns.
 */
package app.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DeliveryReceiptsTable {

	public static final String SENDER_ID="sender_id";
	public static final String MESSAGE_ID="delivery_s_id";
	private static final String DELIVERY_STATUS="delivery_status";
	/**
	 * sender_id is the primary key, so the table holds at most one receipt row per sender.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS  dliveryreceipts("+SENDER_ID +" TEXT PRIMARY KEY,"+ MESSAGE_ID +" TEXT,"+ DELIVERY_STATUS +" TEXT );";

	public DeliveryReceiptsTable(SQLiteDatabase database) {

		Cursor cursor = database
				.query("sqlite_master", new String[]{}, "type='table' AND name='dliveryreceipts';", null, null, null, null);

		int count = cursor.getCount();

		if(cursor == null || count == 0) {

			database.execSQL(CREATE_TABLE);
		}

		cursor.close();

	}



}
