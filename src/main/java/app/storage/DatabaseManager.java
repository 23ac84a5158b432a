/*
 * Keeps one process-wide SQLiteDatabase in static fields and makes sure every app table exists on
 * it. getInstance records the first context and opens the database, while getDatabase reopens it
 * if it was closed and then returns it. Each table object is built once, on the first successful
 * open, and its constructor creates its table when that table is missing.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.widget.Toast;

import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.Muc.MAM.MamStore;
import com.brideto.brideto.Webrtc.Activity.CallStore;

import app.model.ContactTable;
import app.model.ConversationTable;
import app.model.DeliveryReceiptsTable;
import app.model.DownloadQueueTable;
import app.model.MediaQueueTable;
import app.model.RosterContact;
import app.model.StatusEntry;
import app.model.StatusViewTable;
import app.chatstore.ConversationStore;
import app.chatstore.schema.GroupStore;
import app.chatstore.schema.GroupMemberStore;

public class DatabaseManager {
	
	/**
	 * Public and static, so it holds the first context passed to getInstance for the whole
	 * process.
	 */
	public static Context context;
	
	private static DatabaseManager instance;

	private static SQLiteDatabase database;

	private static ChatDbHelper dbHelper;

	private static DeliveryReceiptsTable deliveryReceiptsTable;
	
	private static StatusEntry statusTable;

	/**
	 * Only the first call stores its context; later calls return the same instance and ignore
	 * their argument.
	 */
	public static DatabaseManager getInstance(Context context) {
		
		if(instance==null) {
			
			DatabaseManager.context = context;

			instance = new DatabaseManager();
			
			initTables();
			
		}
		return instance;
	}
	
	/**
	 * Needs context already set by getInstance, because opening the database builds a ChatDbHelper
	 * from it.
	 */
	public static SQLiteDatabase getDatabase() {

		initTables();

		return database;
	}

	private static StatusViewTable statusViewTable;

	private static CallStore callStore;

	private static MamStore mamStore;

	private static DownloadQueueTable downloadQueueTable;

	private static ConversationStore conversationStore;

	private static GroupMemberStore groupMemberStore;

	private static GroupStore groupStore;

	private static MediaQueueTable mediaQueueTable;

	private static ContactTable contactTable;

	private static ConversationTable conversationTable;

	private static RosterContact rosterTable;

	public static void initTables() {

		// A closed handle is replaced by a new helper and database, while table objects built
		// earlier are kept and not rebuilt.
		if(database==null || !database.isOpen()) {

			dbHelper = new ChatDbHelper(context);
			try {

				// getReadableDatabase runs ChatDbHelper.onUpgrade before any table object below is
				// built, so the roster ALTERs happen before table creation.
				database = dbHelper.getReadableDatabase();
			} catch (SQLiteFullException e) {

				// On a full disk, database stays null or keeps the closed handle. No table object is
				// built on it; the next call tries to open the database again.
				HeyPickupApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(HeyPickupApplication.getInstance().getApplicationContext(), "Database full", Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
		}
		// Each table object is created at most once per process, so later calls pass straight
		// through these null checks.
		if(conversationTable==null) {
			conversationTable = new ConversationTable(database);
		}

		if(rosterTable==null) {
			rosterTable = new RosterContact(database);
		}

		if(contactTable==null) {
			contactTable = new ContactTable(database);
		}

		if(mediaQueueTable==null){
			mediaQueueTable=new MediaQueueTable(database);
		}
		if(groupStore==null){
			groupStore=new GroupStore(database);
		}

		if(groupMemberStore==null){
			groupMemberStore=new GroupMemberStore(database);
		}

		if(conversationStore==null){
			conversationStore=new ConversationStore(database);
		}

		if(mamStore==null){
			mamStore=new MamStore(database);
		}

		if(callStore==null){
			callStore=new CallStore(database);
		}

		if(downloadQueueTable==null){
			downloadQueueTable=new DownloadQueueTable(database);
		}
		if(statusTable==null){
			statusTable=new StatusEntry(database);
		}

		if(statusViewTable==null){
			statusViewTable=new StatusViewTable(database);
		}

		if(deliveryReceiptsTable==null){
			deliveryReceiptsTable=new DeliveryReceiptsTable(database);
		}

	}

}
