/*
 * Keeps one mail account's SQLite database file and attachment directory. The constructor calls
 * open(), which creates the file if needed, brings its schema to version 40 through upgradeSchema,
 * and only then stores the handle and builds a FolderSyncStore around this helper. getDatabase
 * hands out that handle until close() clears it. resetData and deleteAll clear sync state through
 * ContentResolver URIs, close the database and delete attachment files; deleteAll also deletes the
 * database file. Much of the data integrity lives in SQLite triggers: unread counters in folders,
 * folder_rowid, info_bits, flag_status and cleanup of child rows.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.CategoryInfo;
import com.dorrezo.hermes.util.Commands;
import com.dorrezo.hermes.util.EasCalendarCommands;
import com.dorrezo.hermes.util.EasCalendarFolders;
import com.dorrezo.hermes.util.EasContactFolders;
import com.dorrezo.hermes.util.EasNotesCommands;
import com.dorrezo.hermes.util.EasTaskCommands;
import com.dorrezo.hermes.util.EasTaskFolders;
import com.dorrezo.hermes.util.EmailCommands;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderUris;
import com.dorrezo.hermes.util.Folders;
import com.dorrezo.hermes.util.ProviderUtils;

import java.io.File;

/**
 * Database interface for mails of one local mail account
 */
public final class MailDatabaseHelper {

	/**
	 * Tag passed to every EventLog call made by this class.
	 */
	private static final String logTag = MailDatabaseHelper.class.getSimpleName();

	private final String databasePath;

	private final String attachmentDirPath;

	/**
	 * Null whenever the helper is closed; getDatabase relies on this to refuse access.
	 */
	private SQLiteDatabase database;

	/**
	 * Rebuilt by each open() and set to null by close(), so it is null after resetData or
	 * deleteAll.
	 */
	private FolderSyncStore syncHelper;

	Context context;

	
	/**
	 * Shares the monitor with open() and close(), so the null and isOpen check cannot interleave
	 * with either of them. It throws both after close() and when the handle was closed some other
	 * way.
	 */
	public synchronized SQLiteDatabase getDatabase() throws MailboxNotReadyException {
		if (database == null || !database.isOpen())
			throw new MailboxNotReadyException();

		return database;
	}

	private static File toFile(String path) {
		return new File(path);
	}

	/**
	 * Not synchronized, and returns null while the helper is closed.
	 */
	public FolderSyncStore getSyncHelper() {
		return syncHelper;
	}

	/**
	 * Opens at once, so any failure from opening or upgrading the database is thrown out of the
	 * constructor.
	 */
	public MailDatabaseHelper(AccountProvider account) {
		this.context = account.context;
		this.databasePath = account.getDatabasePath();
		this.attachmentDirPath = account.getAttachmentDir();
		this.database = null;

		open();
	}
	
	/**
	 * Leaves exactly one sync_master row whose key is '0'. Because this is a DELETE followed by an
	 * INSERT rather than an UPDATE, the syncMasterUpdate trigger does not fire here.
	 */
	public void syncFromScratch2(SQLiteDatabase db) {
		EventLog.logInfo(context, logTag, "syncFromScratch() - Do initial folderSync...");
               
		db.execSQL("DELETE FROM sync_master");
		db.execSQL("INSERT INTO sync_master (sync_key) VALUES ('0')");
		
	
		// Tells the user that the folder sync will start over.
		HermesUtils.showWarningNotification(this.context,
				this.context.getString(R.string.noti_sync_folders_from_scratch_title),
				this.context.getString(R.string.noti_sync_folders_from_scratch_msg));
	}	
	
	/**
	 * Swallows every exception, so calling it when messageIndex4 does not exist does nothing. A
	 * fresh schema never creates that index, and upgrade paths through version 28 call this twice.
	 */
	private void dropObsoleteIndex(SQLiteDatabase db) {
		try{
			db.execSQL("DROP INDEX messageIndex4;");
		} catch(Exception e) {}
	}
	
	/**
	 * The version is SQLite's user_version. At 40 nothing runs. A value of 0 means a new file.
	 * Versions 24 to 39 upgrade step by step. Any other value, such as 10 or 41, drops the tables
	 * and rebuilds them. Upgrade steps run outside a transaction and record a new version after
	 * each step, so a failure partway leaves the version of the last step that finished.
	 */
	private void upgradeSchema(SQLiteDatabase db) {

		int dbv = db.getVersion();

		if (dbv != 40) {
		// known versions fall through to apply every later upgrade step
		switch (dbv) {
		// A new database gets the full schema in one transaction. The return skips the trailing
		// dropObsoleteIndex because this schema never has that index.
		case 0:
			db.beginTransaction();
			try {
				createSchema(db);
				db.setVersion(40);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return;
		// The cases deliberately fall through. For example, a database at 35 runs the star mark,
		// flags, smime_flags and reply steps and then leaves the switch to be set to 40.
		case 24:
			ProviderUtils.addAttemptDateColumn(db);
			db.setVersion(25);
		case 25:
			ProviderUtils.addRingtoneUriColumn(db);
			db.setVersion(26);
		// addCommandTriggers drops each trigger before creating it, so running it twice from 26
		// does no harm.
		case 26:
			addCommandTriggers(db);
			db.setVersion(27);
		case 27:
			addCommandTriggers(db);
			db.setVersion(28);
		case 28:
			dropObsoleteIndex(db);
			db.setVersion(29);
		case 29:
			createMessagesFilter(db);
			db.setVersion(30);
		case 30:
			addPictureColumn(db);
			db.setVersion(31);
		case 31:
			ProviderUtils.addCategoriesColumn(db, "messages");
			db.setVersion(32);
		case 32:
			addSyncOnServerDeleteSchema(db);
			db.setVersion(33);
		case 33:
			addSignatureColumns(db);
			db.setVersion(34);
		case 34:
			// From 33, the unguarded call has already added signature_cert, so this second call
			// throws on its first ALTER. The exception is caught and printed, and the upgrade
			// still reaches 35.
			try{ addSignatureColumns(db);}catch (Exception e) {
				e.printStackTrace();
			}
			try{ addRecipientCertsColumn(db);}catch (Exception e) {
				e.printStackTrace();
			}
			db.setVersion(35);
		case 35:
			ProviderUtils.addStarMarkColumn(db);
			db.setVersion(36);
		case 36:
			addFlagsColumn(db);
			db.setVersion(37);
		case 37:
			addSmimeFlagsColumn(db);
		case 38:
			addReplyColumns(db);		
			db.setVersion(39);
		// Nothing left to add; the break leads to the index drop and version 40 below.
		case 39:
			break;

		// Unknown versions lose all data: every table is dropped (null means no exceptions), the
		// schema is rebuilt and the folder sync is restarted. None of this runs in a transaction.
		default:
			HermesUtils.dropTablesExcept(db, null);
			createSchema(db);
			db.setVersion(40);
			syncFromScratch2(db);
			return;
		}
		
		// Reached only by the stepwise upgrades from 24 to 39.
		dropObsoleteIndex(db);
		db.setVersion(40);	
		}
	}
	
	/**
	 * Errors are swallowed, so running this on a table that already has flags is harmless.
	 */
	private void addFlagsColumn(SQLiteDatabase db) {
		try{
			db.execSQL("ALTER TABLE messages ADD COLUMN flags INTEGER DEFAULT 0 ");
		} catch(Exception e) {}
	}
	private void addSmimeFlagsColumn(SQLiteDatabase db) {
		try{
			db.execSQL("ALTER TABLE messages ADD COLUMN smime_flags INTEGER DEFAULT 0 ");
		} catch(Exception e) {}
	}
	/**
	 * Both columns share one try. If reply_action already exists, the exception also skips adding
	 * reply_time.
	 */
	private void addReplyColumns(SQLiteDatabase db) {
		try{
			db.execSQL("ALTER TABLE messages ADD COLUMN reply_action INTEGER DEFAULT 0 ");
			db.execSQL("ALTER TABLE messages ADD COLUMN reply_time TEXT ");
		} catch(Exception e) {}
	}

	/**
	 * Has no error handling of its own. It throws on the first column that already exists, and any
	 * later statements are skipped.
	 */
	private void addSignatureColumns(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE messages ADD COLUMN signature_cert TEXT DEFAULT NULL ");
		db.execSQL("ALTER TABLE messages ADD COLUMN signature_state INTEGER DEFAULT 0 ");
		db.execSQL("ALTER TABLE local_messages_meta ADD COLUMN smime_type INTEGER DEFAULT 0 ");
	}
	private void addRecipientCertsColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE local_messages_meta ADD COLUMN recipient_certs_count INTEGER DEFAULT 0 ");
	}

	/**
	 * Adds delete_sync_on_server, rebuilds messages_view, and installs two triggers that keep
	 * unread_count consistent as that flag changes. For example, an unread message (read=0) set
	 * from 0 to 1 in a folder with unread_count 5 leaves 4; setting it back to 0 restores 5.
	 * Changes that also move the message to another folder are excluded by the folder_id
	 * condition.
	 */
	private void addSyncOnServerDeleteSchema(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE messages ADD COLUMN delete_sync_on_server INTEGER DEFAULT 0 ");

		db.execSQL("DROP VIEW IF EXISTS messages_view");

		db.execSQL("CREATE VIEW messages_view AS "
				+ "SELECT a.*, b.folder_type as folder_type "
				+ "FROM messages a  LEFT JOIN folders b  ON a.folder_id = b.folder_id");

		db.execSQL("DROP TRIGGER IF EXISTS messagesSyncOnServerDelete");
		db.execSQL("CREATE TRIGGER messagesSyncOnServerDelete AFTER UPDATE OF delete_sync_on_server ON messages"
				+ " WHEN old.folder_id = new.folder_id AND old.delete_sync_on_server <> new.delete_sync_on_server"
				+ " AND ( old.delete_sync_on_server = 0 AND new.delete_sync_on_server = 1)"
				+ "BEGIN UPDATE folders SET" + " unread_count=(unread_count - 1)"
				+ " WHERE folder_id = old.folder_id AND old.read=0;" + "END");

		db.execSQL("DROP TRIGGER IF EXISTS messagesSyncOnServerInsert");
		db.execSQL("CREATE TRIGGER messagesSyncOnServerInsert AFTER UPDATE OF delete_sync_on_server ON messages"
				+ " WHEN old.folder_id = new.folder_id AND old.delete_sync_on_server <> new.delete_sync_on_server"
				+ " AND ( old.delete_sync_on_server = 1 AND new.delete_sync_on_server = 0)"
				+ "BEGIN UPDATE folders SET" + " unread_count=(unread_count + 1)"
				+ " WHERE folder_id = old.folder_id AND old.read=0;" + "END");
	}
	private void addPictureColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE search_gal ADD COLUMN picture BLOB ");
	}
	
	/**
	 * Dropping messages_filter first discards any sorting or filter rows already stored, one row
	 * per folder_rowid. The messagesRead trigger treats read=2 as 1 and adds the old value minus
	 * the new one to unread_count. So 0 to 1 gives -1, 1 to 0 gives +1, 0 to 2 gives -1, and 1 to
	 * 2 gives 0. The 2 to 1 change is skipped outright.
	 */
	private void createMessagesFilter(SQLiteDatabase db){
	
	    db.execSQL("DROP TABLE IF EXISTS messages_filter");
		db.execSQL("CREATE TABLE "
				+ "messages_filter("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " folder_rowid INTEGER NOT NULL," 
				+ " sorting INTEGER DEFAULT 0,"
				+ " filter  INTEGER DEFAULT 0 ,"
				+ " UNIQUE (folder_rowid) );");		
		
		db.execSQL("DROP TRIGGER IF EXISTS messagesRead");	
		db.execSQL("CREATE TRIGGER messagesRead AFTER UPDATE OF read ON messages"
				+ " WHEN old.folder_id = new.folder_id AND "
				+ " old.read <> new.read AND NOT ( old.read = 2 AND new.read = 1 )"
				+ " BEGIN UPDATE folders SET"
				+ " unread_count=(unread_count + (CASE WHEN old.read=2 THEN 1 ELSE old.read END ) - (CASE WHEN new.read = 2 THEN 1 ELSE new.read END ))"
				+ " WHERE folder_id = new.folder_id;" + "END");
		
		db.execSQL("DROP TRIGGER IF EXISTS foldersFkDeleteMail");
		// Deleting a folders row removes its messages_filter row, which is matched on the folder's
		// _id.
		db.execSQL("CREATE TRIGGER foldersFkDeleteMail DELETE ON folders BEGIN "
				+ "DELETE FROM messages_filter WHERE folder_rowid = old._id;"
				+ "END;");
	}

	/**
	 * syncMasterUpdate empties all_folders whenever an UPDATE sets sync_key to "0".
	 * commandsDeleteAsMove intercepts an insert into commands with command 401 and folder_kind 2
	 * for an item whose folder is not of folder_type 4. It writes a command 402 row instead, built
	 * from the messages row at item_rowid, with arg1 set to the first folder of type 4.
	 * RAISE(IGNORE) then drops the original insert. The replacement has command 402, so it does
	 * not trigger itself again. If no messages row matches, nothing is inserted at all.
	 */
	private void addCommandTriggers(SQLiteDatabase db) {
		db.execSQL("DROP TRIGGER IF EXISTS syncMasterUpdate");
		db.execSQL("CREATE TRIGGER syncMasterUpdate UPDATE OF sync_key ON sync_master"
				+ " WHEN new.sync_key=\"0\""
				+ " BEGIN DELETE FROM all_folders;"
				+ "END");
		

		ProviderUtils.recreateDeleteItemTrigger(db, "messages");
		
		db.execSQL("DROP TRIGGER IF EXISTS commandsDeleteAsMove");
		db.execSQL("CREATE TRIGGER commandsDeleteAsMove BEFORE INSERT ON commands"
				+ " WHEN new.command="
				+ 401
				+ " AND new.folder_kind="
				+ 2
				+ " AND NOT EXISTS (SELECT * FROM all_folders WHERE folder_type="
				+ 4
				+ " AND folder_id=new.folder_id) "
				+ " AND new.item_id IS NOT NULL"
				+ " BEGIN INSERT INTO commands"
				+ " (command, folder_kind, item_rowid, folder_id, item_id, arg1)"
				+ " SELECT "
				+ 402
				+ ", "
				+ 2
				+ ", _id, folder_id, item_id,"
				+ " (SELECT folder_id FROM all_folders WHERE folder_type="
				+ 4
				+ " LIMIT 1)"
				+ " FROM messages "
				+ " WHERE _id=new.item_rowid;SELECT RAISE(IGNORE);"
				+ "END");
	}

	/**
	 * Opens the connection to the database.
	 */
	public synchronized void open() {

		// A second open without close() fails. close() resets the field to null so the helper can
		// be reopened.
		if (database != null)
			throw new IllegalStateException("has previously opened database!");

		File databaseFile = new File(databasePath);
		File attachmentDir = new File(attachmentDirPath);

		File dbFolder = databaseFile.getParentFile();
		if (!dbFolder.exists())
			dbFolder.mkdirs();

		// openOrCreateDatabase relies on the parent directory created just above.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
		upgradeSchema(db);
		// Assigned only after upgradeSchema returns. If the upgrade throws, the field stays null
		// and getDatabase keeps refusing.
		database = db;
		// Created after the field is set, so a getDatabase call made while FolderSyncStore is
		// being built succeeds.
		syncHelper = new FolderSyncStore(this);

		if (!attachmentDir.exists())
			attachmentDir.mkdirs();
	}

	/**
	 * Closes the conncetion to database.
	 */
	public synchronized void close() {

		// Exceptions and Errors are both logged rather than rethrown. The finally block clears
		// both fields even when closing fails, so the helper always ends up reopenable.
		if (database != null) {
			try {
				database.close();
			} catch (Exception e) {
				EventLog.logError(context, logTag, e.toString());
			} catch (Error e) {
				EventLog.logError(context, logTag, e.toString());
			} finally {
				syncHelper = null;
				database = null;
			}
		}
	}

	/**
	 * Resets all data from database.
	 */
	public void resetData() {
		// Folder rows are kept but reset to sync_key "0" with zeroed unread_count, sync_mark and
		// sync_dirty. Pending command rows and category info are deleted. All of these calls are
		// made before close().
		ContentResolver sync = context.getContentResolver();

		ContentValues resetValues = new ContentValues();
		resetValues.put("sync_key", "0");
		resetValues.put("unread_count", Integer.valueOf(0));
		resetValues.put("sync_mark", Integer.valueOf(0));
		resetValues.put("sync_dirty", Integer.valueOf(0));

		sync.delete(Commands.contentUri, null, null);
		sync.update(EasContactFolders.contactFoldersUri, resetValues, null, null);
		sync.delete(EasTaskCommands.commandsUri, null, null);
		sync.update(EasTaskFolders.foldersUri, resetValues, null, null);
		sync.delete(EasCalendarCommands.commandsUri, null, null);
		sync.update(EasCalendarFolders.foldersUri, resetValues, null, null);
		sync.delete(EasNotesCommands.commandsUri, null, null);
		sync.update(Folders.contentUri, resetValues, null, null);
		sync.delete(CategoryInfo.categoryInfoUri, null, null);
		sync.delete(EmailCommands.commandsUri, null, null);
		sync.update(FolderUris.folders, resetValues, null, null);

		// The helper stays closed afterwards; open() must be called before getDatabase works
		// again.
		close();

		try {
			File actFile;
			File attachmentDir = toFile(attachmentDirPath);

			// listFiles returns null when the directory is missing or unreadable, which skips the
			// cleanup. Only the directory's direct entries are deleted before the directory
			// itself, and delete results are ignored.
			File[] files = attachmentDir.listFiles();
			if (files != null) {
				for (File tmp : files) {
					actFile = tmp;
					if (actFile.exists())
						actFile.delete();
				}
				if (attachmentDir.exists())
					attachmentDir.delete();
			}
		} catch (Exception e) {
			EventLog.logError(context, logTag, e.toString());
		}
	}

	/**
	 * Removes storage files from the system.
	 */
	public void deleteAll() {
		
		// Unlike resetData, this deletes the folder rows instead of resetting them.
		ContentResolver sync = context.getContentResolver();
		sync.delete(Commands.contentUri, null, null);

		sync.delete(EasContactFolders.contactFoldersUri, null, null);
		sync.delete(EasTaskCommands.commandsUri, null, null);
		sync.delete(EasTaskFolders.foldersUri, null, null);
		sync.delete(EasCalendarCommands.commandsUri, null, null);
		sync.delete(EasCalendarFolders.foldersUri, null, null);
		sync.delete(EasNotesCommands.commandsUri, null, null);
		sync.delete(Folders.contentUri, null, null);
		sync.delete(CategoryInfo.categoryInfoUri, null, null);

		close();

		try {
			// Deleted after close() so the file is no longer held open by this helper.
			File dbFile = new File(databasePath);
			if (dbFile.exists())
				dbFile.delete();
		} catch (Exception e) {
			EventLog.logError(context, logTag, e.toString());
		}
		try {
			File actFile;
			File attachmentDir = toFile(attachmentDirPath);

			File[] files = attachmentDir.listFiles();
			if (files != null) {
				for (File tmp : files) {
					actFile = tmp;
					if (actFile.exists())
						actFile.delete();
				}
				if (attachmentDir.exists())
					attachmentDir.delete();
			}
		} catch (Exception e) {
			EventLog.logError(context, logTag, e.toString());
		}
	}

	/**
	 * Builds the complete version 40 schema. Columns that upgrade steps add, such as
	 * delete_sync_on_server, the signature columns, flags, smime_flags and the reply columns, are
	 * declared inline here.
	 */
	private void createSchema(SQLiteDatabase db) {
		// Holds the folder sync key; the single seed row is inserted at the end of this method.
		db.execSQL("CREATE TABLE " + "sync_master" + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "sync_key" + " TEXT NOT NULL DEFAULT '0',"
				+ "sync_dirty" + " INTEGER NOT NULL DEFAULT 0,"
				+ "sync_mark" + " INTEGER NOT NULL DEFAULT 0,"
				+ "sync_date" + " INTEGER" 
				+");");


		// folder_id is unique, so each server folder appears at most once.
		db.execSQL("CREATE TABLE " + "all_folders"
				+ " ( " + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + "folder_id"
				+ " TEXT NOT NULL, " + "parent_id" + " TEXT, " + "display_name" + " TEXT, "
				+ "folder_kind" + " INTEGER NOT NULL, "
				+ "folder_type" + " INTEGER NOT NULL, "
				+ "auto_sync" + " INTEGER NOT NULL DEFAULT 0, "
				+ "filter_dirty" + " INTEGER NOT NULL DEFAULT 0, "
								
				+ "UNIQUE (" + "folder_id" + ") " + ");");
	
		
		
		// folder_rowid starts at -1 until the messagesInsert trigger fills it in. The UNIQUE
		// (folder_id, item_id) pair still lets several rows share a folder_id with a NULL item_id,
		// because SQLite treats NULLs as distinct in unique constraints.
		db.execSQL("CREATE TABLE " + "messages" + " ( " + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "folder_rowid" + " INTEGER NOT NULL DEFAULT -1, "
				+ "folder_id" + " TEXT NOT NULL, " 						// -- folderId
				+ "item_id" + " TEXT DEFAULT NULL, " 					// -- itemId
				+ "categories" + " TEXT DEFAULT NULL, "					// -- categories
				+ "categories_index" + " TEXT DEFAULT NULL, "			// -- categories_index
				
				+ "sync_dirty" + " INTEGER NOT NULL DEFAULT 0, "
				+ "body" + " TEXT, "
				+ "body_truncated" + " INTEGER DEFAULT 1, "
				+ "body_type" + " INTEGER DEFAULT "
				+ 1 + ", " 												// -- bodyType
				+ "estimated_size" + " INTEGER DEFAULT -1, " 			// -- bodySize
				+ "cc" + " TEXT, "
				+ "bcc" + " TEXT, "
				+ "date_received" + " INTEGER, " 						// -- dateReceived
				+ "display_to" + " TEXT, " 								// -- displayTo
				+ "display_from" + " TEXT, " 							// -- displayName
				+ "from_message" + " TEXT, " 							// -- emailSender
				+ "importance" + " INTEGER DEFAULT "
				+ 1 + ", "
				+ "internet_cpid" + " TEXT, " 							// -- information
																		// codepage
				+ "message_class" + " TEXT, "
				+ "message_type"
				+ " INTEGER DEFAULT 0, "
				+ "report_type" + " INTEGER DEFAULT 0, "
				+ "mime_data" + " TEXT, " 								// -- mimeData
				+ "mime_size" + " INTEGER DEFAULT 0, " 					// -- mimeSize
				+ "mime_truncated" + " INTEGER DEFAULT 0, " 			// -- mimeTruncated
				+ "native_body_type" + " INTEGER DEFAULT "
				+ 1 + ", "
				+ "read"
				+ " INTEGER DEFAULT 0, " // -- read
				+ "reply_to" + " TEXT, "
				+ "subject" + " TEXT, " // -- subject
				+ "thread_topic"
				+ " TEXT, " // -- threadTopic
				+ "to_message" + " TEXT, " 								// -- to
				+ "info_bits" + " INTEGER DEFAULT 0, " 					// -- information bits
				+ "flag_status" + " INTEGER DEFAULT 0, " 				// -- flag status
				+ "delete_sync_on_server" + " INTEGER DEFAULT 0, " 				// -- delete_sync_on_server

				+ "signature_cert" + " TEXT DEFAULT NULL, " 
				+ "signature_state" + " INTEGER DEFAULT 0, "
				+ "flags" + " INTEGER DEFAULT 0, "
				+ "smime_flags" + " INTEGER DEFAULT 0, "
				+ "reply_action" + " INTEGER DEFAULT 0, "
				+ "reply_time" + " TEXT, "
				+ "FOREIGN KEY (folder_id)" + " REFERENCES "
				+ "folders" + " (folder_id)"
				+ " ," + " UNIQUE ("
				+ "folder_id" + "," 
				+ "item_id" + ")"
				+ ");");

		db.execSQL("CREATE INDEX messageIndex3 ON messages(" + "date_received"
				+ ");");

		db.execSQL("CREATE INDEX messageIndex2 ON messages(" + "folder_id"
				+ ");");

		db.execSQL("CREATE INDEX messageIndex1 ON messages(" 
				+ "folder_id" + "," + "item_id" + ");");

		// At most one row per message, keyed by message_id. messagesFkDelete removes it when the
		// message is deleted.
		db.execSQL("CREATE TABLE " + "local_messages_meta"
				+ " (" + "message_id" + " INTEGER PRIMARY KEY NOT NULL REFERENCES "
				+ "messages" + "(" + BaseColumns._ID + "),"
				+ "original_message_id" + " INTEGER NOT NULL DEFAULT -1, "
				+ "sending_type" + " INTEGER NOT NULL DEFAULT 0,"
				+ "read_report" + " INTEGER NOT NULL DEFAULT 0 , "
				+ "inline_meta_data" + " TEXT, "
				+ "mimeType" + " TEXT, "
				+ "smime_type" + " INTEGER DEFAULT 0, "				
				+ "recipient_certs_count" + " INTEGER DEFAULT 0 "
				+ ");");

		db.execSQL("CREATE TABLE " + "attachments" + " ( " + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "message_id" + " INTEGER NOT NULL, " 					// -- parent
				+ "_data" + " TEXT,  " 									// -- path/data
				+ "_size" + " INTEGER,  " 								// -- size
				+ "_display_name"
				+ " TEXT,  " // -- displayName
				+ "mime_type" + " TEXT,  " // -- mimeType
				+ "method"
				+ " INTEGER NOT NULL DEFAULT "
				+ AttachmentContract.METHOD_NORMAL + ", "
				+ "content_id" + " TEXT,  " // -- contentId
				+ "content_location" + " TEXT,  "
				+ "is_inline" + " INTEGER NOT NULL DEFAULT 0,  "
				+ "server_path" + " TEXT, " 							// -- server_path
				+ "download_ongoing" + " INTEGER NOT NULL DEFAULT 0, "
				+ "FOREIGN KEY (message_id)" + " REFERENCES "
				+ "messages" + "(" + BaseColumns._ID + ") " + ");");

		db.execSQL("CREATE INDEX attachmentsIndex1 ON attachments("
				+ "message_id" + ");");

		db.execSQL("CREATE TABLE meeting_requests ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 	// rowid
				+ "message_id" + " INTEGER NOT NULL, " 						// parent
				+ "all_day_event"+ " INTEGER DEFAULT 0, "					// allDayEvent
				+ "start_time"+ " TEXT, "									// startTime
				+ "dt_stamp" + " TEXT, "									// dtStamp
				+ "end_time" + " TEXT, " 									// endTime
				+ "instance_type" + " INTEGER DEFAULT 0, "					// meetingMessageType
				+ "location" + " TEXT, " 									// location

																			// ==
																			// Recurring
																			// Event
																			// ==
				+ "organizer" + " TEXT, " 									// organizer
				+ "recurrence_id" + " TEXT, " 								// recurrenceId
				+ "recurrence_type" + " INTEGER, " 							// recurrenceType
				+ "recurrence_occurrences" + " INTEGER, " 					// recurrenceOccurrences
				+ "recurrence_interval" + " INTEGER, " 						// recurrenceInterval
				+ "recurrence_day_of_week" + " INTEGER, " 					// recurrenceDayOfWeek
				+ "recurrence_day_of_month" + " INTEGER, " 					// recurrenceDayOfMonth
				+ "recurrence_week_of_month" + " INTEGER, " 				// recurrenceWeekOfMonth
				+ "recurrence_month_of_year" + " INTEGER, " 				// recurrenceMonthOfYear
				+ "recurrence_until" + " TEXT, " 							// recurrenceUntil
				+ "reminder" + " INTEGER, " 								// reminderMinsBeforeStart
				+ "response_requested" + " INTEGER " + "DEFAULT 0, "		// responseRequested
				+ "sensitivity" + " INTEGER DEFAULT 0, " 					// sensitivity
				+ "busy_status" + " INTEGER DEFAULT 0, " 					// busyStatus
				+ "time_zone" + " TEXT, " 									// timezone
				+ "global_obj_id" + " TEXT, " 								// globalObjId
				+ "FOREIGN KEY (message_id)" + " REFERENCES "
				+ "messages" + "(" + BaseColumns._ID + ") " + ");");

		db.execSQL("CREATE INDEX meetingRequestsIndex1 ON meeting_requests(" + "message_id" + ");");

		db.execSQL("CREATE TABLE "
				+ "flags"
				+ " ("
				+ BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " // rowid
				+ "message_id"
				+ " INTEGER NOT NULL, "// parent
				+ "subject"
				+ " TEXT, " // subject
				+ "status"
				+ " INTEGER, " // status
				+ "flag_type"
				+ " TEXT, "
				+ "date_completed"
				+ " TEXT, "
				+ "complete_time"
				+ " TEXT, "
				+ "start_date"
				+ " TEXT, "
				+ "due_date"
				+ " TEXT, "
				+ "utc_start_date"
				+ " TEXT, "
				+ "utc_end_date"
				+ " TEXT, "
				+ "reminder_set"
				+ " INTEGER DEFAULT 0, "
				+ "reminder_time"
				+ " INTEGER, "
				+ "ordinal_date"
				+ " TEXT, "
				+ "sub_ordinal_date"
				+ " TEXT, "
				+ "FOREIGN KEY (message_id)"
				+ " REFERENCES "
				+ "messages"
				+ "("
				+ BaseColumns._ID
				+ ") "
				+ ");");

		db.execSQL("CREATE INDEX flagsIndex1 ON flags(" + "message_id" + ");");
		
	    // search_gal is recreated with picture declared inline, the column that addPictureColumn
	    // adds on upgrade.
	    db.execSQL("DROP TABLE IF EXISTS search_gal");
		db.execSQL("CREATE TABLE "
				+ "search_gal"
				+ "( "
				+ BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "alias" + " TEXT, " + "company" + " TEXT, " + "display_name" + " TEXT, "
				+ "email_address" + " TEXT, " + "first_name" + " TEXT, " + "home_phone" + " TEXT, "
				+ "mobile_phone" + " TEXT, " + "last_name" + " TEXT, " + "office" + " TEXT, "
				+ "phone" + " TEXT, " + "title" + " TEXT, " + "picture" + " BLOB"+");");
		
	    db.execSQL("DROP TABLE IF EXISTS messages_filter");
		db.execSQL("CREATE TABLE "
				+ "messages_filter("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " folder_rowid INTEGER NOT NULL," 
				+ " sorting INTEGER DEFAULT 0,"
				+ " filter  INTEGER DEFAULT 0 ,"
				+ " UNIQUE (folder_rowid) );");

		db.execSQL("CREATE TRIGGER syncMasterUpdate UPDATE OF sync_key ON sync_master"
						+ " WHEN new.sync_key=\"0\""
						+ " BEGIN DELETE FROM all_folders;"
						+ "END");
		// Removes the file named by _data through the SQL function _DELETE_FILE when an attachment
		// row that has a path is deleted and no other row refers to that path.
		db.execSQL("CREATE TRIGGER attachmentsFkDelete DELETE ON attachments"
				+ " WHEN old._data IS NOT NULL AND 1 = (SELECT COUNT(*) FROM attachments"
				+ " WHERE _data=old._data)"
				+ " BEGIN SELECT _DELETE_FILE(old._data);"
				+ "END");
		// Cascades a message delete to its meta, meeting_requests and flags rows. Attachment rows
		// are not among them.
		db.execSQL("CREATE TRIGGER messagesFkDelete DELETE ON messages BEGIN "
				+ "DELETE FROM local_messages_meta WHERE message_id = old._id;"
				+ "DELETE FROM meeting_requests WHERE message_id = old._id;"
				+ "DELETE FROM flags WHERE message_id = old._id;"
				+ "END");

		// Counts a newly inserted unread message (read=0) in its folder, then copies that folder's
		// _id into folder_rowid.
		db.execSQL("CREATE TRIGGER messagesInsert AFTER INSERT ON messages"
				+ " BEGIN UPDATE folders SET unread_count=(unread_count + 1)"
				+ " WHERE folder_id = new.folder_id AND new.read=0;"
				+ "UPDATE messages SET folder_rowid=(SELECT _id FROM folders WHERE folder_id=new.folder_id)"
				+ " WHERE _id=new._id;" + "END");

		// Removing an unread message lowers its folder's unread_count by one.
		db.execSQL("CREATE TRIGGER messagesDelete DELETE ON messages BEGIN "
								+ "UPDATE folders SET unread_count=(unread_count - 1)"
								+ " WHERE folder_id = old.folder_id AND old.read=0;"
								+ "END");
		db.execSQL("CREATE TRIGGER messagesRead AFTER UPDATE OF read ON messages"
				+ " WHEN old.folder_id = new.folder_id AND "
				+ " old.read <> new.read AND NOT ( old.read = 2 AND new.read = 1 )"
				+ " BEGIN UPDATE folders SET"
				+ " unread_count=(unread_count + (CASE WHEN old.read=2 THEN 1 ELSE old.read END ) - (CASE WHEN new.read = 2 THEN 1 ELSE new.read END ))"
				+ " WHERE folder_id = new.folder_id;" + "END");
		db.execSQL("DROP TRIGGER IF EXISTS messagesSyncOnServerDelete");
		db.execSQL("CREATE TRIGGER messagesSyncOnServerDelete AFTER UPDATE OF delete_sync_on_server ON messages"
				+ " WHEN old.folder_id = new.folder_id AND old.delete_sync_on_server <> new.delete_sync_on_server"
				+ " AND ( old.delete_sync_on_server = 0 AND new.delete_sync_on_server = 1)"
				+ "BEGIN UPDATE folders SET" + " unread_count=(unread_count - 1)"
				+ " WHERE folder_id = old.folder_id AND old.read=0;" + "END");

		db.execSQL("DROP TRIGGER IF EXISTS messagesSyncOnServerInsert");
		db.execSQL("CREATE TRIGGER messagesSyncOnServerInsert AFTER UPDATE OF delete_sync_on_server ON messages"
				+ " WHEN old.folder_id = new.folder_id AND old.delete_sync_on_server <> new.delete_sync_on_server"
				+ " AND ( old.delete_sync_on_server = 1 AND new.delete_sync_on_server = 0)"
				+ "BEGIN UPDATE folders SET" + " unread_count=(unread_count + 1)"
				+ " WHERE folder_id = old.folder_id AND old.read=0;" + "END");

		// Moves the unread contribution along with the message. For example, an unread message
		// moved from a folder with 3 unread to one with 7 leaves 2 and 8. The old folder is judged
		// by old.read and the new one by new.read. The read and delete_sync_on_server triggers
		// require an unchanged folder_id, so a move that also changes read is counted only here.
		db.execSQL("CREATE TRIGGER messagesFolderChange UPDATE OF folder_id ON messages"
								+ " WHEN new.folder_id <> old.folder_id"
								+ " BEGIN UPDATE folders SET"
								+ " unread_count=(unread_count - 1)"
								+ " WHERE folder_id = old.folder_id AND old.read=0;UPDATE folders SET"
								+ " unread_count=(unread_count + 1)"
								+ " WHERE folder_id = new.folder_id AND new.read=0;"
								+ "UPDATE messages SET folder_rowid=(SELECT _id FROM folders WHERE folder_id=new.folder_id)"
								+ " WHERE _id=new._id;" + "END");
		// The attachment, meeting and flag triggers OR bits into info_bits and never clear them.
		// For example, a message at 0 that gains a non-inline attachment and then a flag ends at 2
		// | 8 = 10. Inline attachments do not set a bit.
		db.execSQL("CREATE TRIGGER attachmentsInsert AFTER INSERT ON attachments WHEN new.is_inline = 0 BEGIN "
				+ "UPDATE messages SET info_bits=(info_bits | "
				+ 2
				+ ") "
				+ "WHERE _id=new.message_id;" + "END");
		db.execSQL("CREATE TRIGGER meetingInsert AFTER INSERT ON meeting_requests BEGIN "
				+ "UPDATE messages SET info_bits=(info_bits | "
				+ 4
				+ ") "
				+ "WHERE _id=new.message_id;" + "END");
		// Besides setting bit 8, the flag insert copies status into flag_status. flagsUpdate keeps
		// it current, and flagsDelete resets it to 0.
		db.execSQL("CREATE TRIGGER flagsInsert AFTER INSERT ON flags BEGIN "
				+ "UPDATE messages SET info_bits=(info_bits | "
				+ 8 + ") "
				+ "WHERE _id=new.message_id;"
				+ "UPDATE messages SET flag_status=new.status "
				+ "WHERE _id=new.message_id;" + "END");
		db.execSQL("CREATE TRIGGER flagsUpdate UPDATE OF status ON flags BEGIN "
								+ "UPDATE messages SET flag_status=new.status "
								+ "WHERE _id=new.message_id;" + "END");
		db.execSQL("CREATE TRIGGER flagsDelete DELETE ON flags BEGIN "
								+ "UPDATE messages SET flag_status=0 " + "WHERE _id=old.message_id;"
								+ "END");
		
		ProviderUtils.createTables(db, 2, "messages");
		
		// The LEFT JOIN keeps messages with no matching folders row; for them, folder_type is
		// NULL.
		db.execSQL("CREATE VIEW messages_view AS "
				+ "SELECT a.*, b.folder_type as folder_type "
				+ "FROM messages a  LEFT JOIN folders b  ON a.folder_id = b.folder_id");

		// Same intercept that addCommandTriggers installs on upgraded databases.
		db
				.execSQL("CREATE TRIGGER commandsDeleteAsMove BEFORE INSERT ON commands"
								+ " WHEN new.command="
								+ 401
								+ " AND new.folder_kind="
								+ 2
								+ " AND NOT EXISTS (SELECT * FROM all_folders WHERE folder_type="
								+ 4
								+ " AND folder_id=new.folder_id) "
								+ " AND new.item_id IS NOT NULL"
								+ " BEGIN INSERT INTO commands"
								+ " (command, folder_kind, item_rowid, folder_id, item_id, arg1)"
								+ " SELECT "
								+ 402
								+ ", "
								+ 2
								+ ", _id, folder_id, item_id,"
								+ " (SELECT folder_id FROM all_folders WHERE folder_type="
								+ 4
								+ " LIMIT 1)"
								+ " FROM messages "
								+ " WHERE _id=new.item_rowid;SELECT RAISE(IGNORE);"
								+ "END");

		// Seeded with an INSERT, so syncMasterUpdate does not fire and empty all_folders during
		// creation.
		db.execSQL("INSERT INTO sync_master (sync_key) VALUES ('0');");
		
		// Same cleanup trigger that createMessagesFilter installs on upgraded databases.
		db.execSQL("CREATE TRIGGER foldersFkDeleteMail DELETE ON folders BEGIN "
				+ "DELETE FROM messages_filter WHERE folder_rowid = old._id;"
				+ "END;");
	}

}
