/*
 * Opens chatdb.db at version 2; onCreate does nothing, and onUpgrade adds three roster columns
 * when the version rises.
 */
package app.storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.model.RosterContact;

public class ChatDbHelper extends SQLiteOpenHelper {

	public static final String TAG = ChatDbHelper.class.getSimpleName();
	
	public static String DB_NAME = "chatdb.db";

	public static int DB_VERSION = 2;
	
	public ChatDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Any SQLException is logged and swallowed, not only a duplicate column, so a failed ALTER
	 * never aborts the upgrade.
	 */
	public void addColumn(SQLiteDatabase database,String tableName,String columnName){

		try {
			database.execSQL("ALTER TABLE "+tableName+" ADD COLUMN "+columnName+" TEXT;");
		}catch (SQLException e){
			Log.e(TAG,"Column already exists");
			e.printStackTrace();
		}

	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created by the table classes when the database is opened
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int w, int v) {

		// Example: going from version 1 to 2 adds is_muted, muted_id and iscontact as TEXT; if
		// roster does not exist yet, each ALTER fails and is caught, and the roster constructor
		// then creates the full table.
		if(v>w){
			Log.e(TAG,"updating Column");
			addColumn(db,"roster",RosterContact.IS_MUTED);
			addColumn(db,"roster",RosterContact.MUTED_ID);
			addColumn(db,"roster",RosterContact.ISCONTACT);
		}

	}

}
