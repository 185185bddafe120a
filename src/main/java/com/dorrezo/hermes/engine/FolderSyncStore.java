/*
 * Bridges the sync engine and the local mail and PIM storage. It builds SQL selections and reads
 * folder and item rows, either through the ContentResolver or straight from the database that
 * MailDatabaseHelper opens, and writes them directly or through a queue. The queue methods append
 * ContentOperation entries, optionally with ContentBatch child rows, to pendingOps. bulkExecute
 * then runs those entries in order, links child rows to the parent row id, reports counts in a
 * Bundle and empties the queue. Sync bookkeeping comes in pairs: beginMasterSync with
 * finishMasterSync for the folder list, and beginSync or beginItemSync with finishSync for one
 * folder. In each pair, the errorCount left by bulkExecute decides whether the new sync key is
 * stored.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.dorrezo.hermes.util.Commands;
import com.dorrezo.hermes.util.EasCalendarCommands;
import com.dorrezo.hermes.util.EasCalendarFolders;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.EasContactFolders;
import com.dorrezo.hermes.util.EasContacts;
import com.dorrezo.hermes.util.EasAttendees;
import com.dorrezo.hermes.util.EasExceptions;
import com.dorrezo.hermes.util.EasNotes;
import com.dorrezo.hermes.util.EasTaskCommands;
import com.dorrezo.hermes.util.EasTaskFolders;
import com.dorrezo.hermes.util.EasTasks;
import com.dorrezo.hermes.util.EmailCommands;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.Folders;
import com.dorrezo.hermes.util.Messages;
import com.dorrezo.hermes.util.ProviderUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

import junit.framework.Assert;
import lombok.SneakyThrows;

/**
 * Store class for email, contact, event, task and note containers
 * (query, insert, delete - items and folders).
 * Queues content operations and executes them in bulk.
 */
class FolderSyncStore {
	private static final String TAG = FolderSyncStore.class.getSimpleName();
	
	private final Context context;
	private final MailDatabaseHelper dbHelper;

	/**
	 * Queue of ContentOperation objects, appended in call order by the queue methods. bulkExecute
	 * runs them in that order and clears the list in its finally block, so a reached run never
	 * carries operations over, even after a failure.
	 */
	private final ArrayList pendingOps;
	/**
	 * Number of failed bulkExecute runs since the last begin call. beginMasterSync, beginSync and
	 * beginItemSync set it to 0, and finishSync and finishMasterSync store a new sync key only
	 * while it is still 0.
	 */
	private int errorCount;
	
	/**
	 * Row ids returned by parent inserts during the current bulkExecute run. It is cleared at the
	 * start of every non-empty run and copied into the InsertedIds result only when the run
	 * succeeds.
	 */
	private final ArrayList insertedIds;

	public FolderSyncStore(final MailDatabaseHelper databaseHelper) {
		// The context is taken from the helper, and every resolver call and change notification in
		// this class goes through it.
		context = databaseHelper.context;
		dbHelper = databaseHelper;
		
		pendingOps = new ArrayList();
		errorCount = 0;
		insertedIds = new ArrayList();
	}

	public MailDatabaseHelper getDbHelper() {
		return dbHelper;
	}
	
	/**
	 * Clears download_ongoing on every attachment row where it is 1; startDownload sets the same
	 * flag and finishDownload clears it. Returns the number of rows changed and logs only when
	 * that number is above zero.
	 */
	public static int resetDownloadingStatus(final Context context) {
		int affectedCount = 0;
		final ContentResolver resolver = context.getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put("download_ongoing", 0);
		affectedCount = resolver.update( 
								AttachmentContract.CONTENT_URI 
									, values, "download_ongoing=1", null);
		
		if (affectedCount > 0) {
			EventLog.logInfo(context, TAG, "Reset downloading status :" + affectedCount);
		}
		
		return affectedCount;
	}
	
	
	/**
	 * Clears sync_mark on the email, calendar, generic and task command tables and returns the
	 * summed row count. For example, 2 email rows and 1 task row return 3, which is then logged.
	 */
	public static int resetSyncMarks(final Context context) {
		int affectedCount = 0;
		final ContentResolver resolver = context.getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put("sync_mark", 0);
		
		affectedCount += resolver.update(EmailCommands.commandsUri, values
				, "sync_mark=1", null);

		affectedCount += resolver.update(EasCalendarCommands.commandsUri, values
				, "sync_mark=1", null);

		affectedCount += resolver.update(Commands.contentUri, values
				, "sync_mark=1", null);

		affectedCount += resolver.update(EasTaskCommands.commandsUri, values
				, "sync_mark=1", null);
		
		if (affectedCount > 0) {
			EventLog.logInfo(context, TAG, "Reset sync_marked status :" + affectedCount);
		}
		
		return affectedCount;
	}
	
	
	private void clearPendingOps() {
		pendingOps.clear();
	}

	/**
	 * Maps a folder kind to the URI of its item rows. Kinds 1 and 2 share the server messages URI,
	 * kinds 3 to 6 go to contacts, calendars, tasks and notes, and any other kind yields null.
	 */
	public static Uri getFolderUri(final int folderKind) {
		Uri uri = null;

		switch (folderKind) {
		case 1:
		case 2:
			uri = Messages.serverMessagesUri;
			break;
		case 3:
			uri = EasContacts.serverUri;
			break;
		case 4:
			uri = EasCalendars.serverCalendarsUri;
			break;
		case 5:
			uri = EasTasks.serverTasksUri;
			break;
		case 6:
			uri = EasNotes.serverNotesUri;
			break;
		default:
			break;
		}

		return uri;
	}
	
	/**
	 * Translates folder kinds 3 to 6 into a second numbering (3→9, 4→8, 5→7, 6→10). Kinds 1, 2 and
	 * every other value throw IllegalArgumentException.
	 */
	public static int toFolderKindId(final int folderKind) {
		int folderKindId;
		
		switch(folderKind) {
		case 3:
			folderKindId = 9;
			break;
		case 4:
			folderKindId = 8;
			break;
		case 5:
			folderKindId = 7;
			break;
			
		case 6:
			folderKindId = 10;
			break;
		
		default:
			throw new IllegalArgumentException("not supported folderKind for newItem:" + folderKind);
		}
		
		return folderKindId;
	}
	
	// ============================================================
    // Common Query Methods (example: folder_id=? AND item_id=?)
	// ============================================================
	public static String folderIdSelection(final String folderId) {
		// DatabaseUtils.sqlEscapeString wraps the id in single quotes and doubles any quote inside
		// it, so a folder id of a'b yields folder_id='a''b'.
		return "folder_id=" + DatabaseUtils.sqlEscapeString(folderId);
	}
	
	public static String folderIdInSelection(final String[] folderIds) {
		// The list between the parentheses is filled by HermesUtils.appendSqlEscapedStrings, which
		// gives one escaped id per array element.
		final StringBuilder sb = new StringBuilder();
		sb.append("folder_id IN (");
		HermesUtils.appendSqlEscapedStrings(sb, folderIds);
		sb.append(")");
		return sb.toString();
	}

	public static String folderAndItemSelection(final String folderId, final String itemId) {
		// Both values are escaped as in folderIdSelection. For folder 5 and item 12 the result is
		// folder_id='5' AND item_id='12', which is the key that addOrReplaceItem,
		// addOrReplaceBodyFetchItem and getItemId match rows on.
		final StringBuilder sb = new StringBuilder();
		sb.append("folder_id=").append(DatabaseUtils.sqlEscapeString(folderId))
		  .append(" AND item_id=").append(DatabaseUtils.sqlEscapeString(itemId));

		return sb.toString();
	}
	
	public static String idInSelection(final long[] ids) {
		// Ids are appended unquoted and comma-separated with no spaces: {4, 7} gives _id IN (4,7),
		// and an empty array gives _id IN ().
		final StringBuilder sb = new StringBuilder();
		sb.append(BaseColumns._ID).append(" IN (");
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(ids[i]);
		}
		sb.append(")");
		return sb.toString();
	}

	// ============================================================
    // Folder setting methods
	// ============================================================
	public static boolean isSyncDirty(final ContentResolver resolver, final int folderKind, final String folderId) {
		// Reads sync_dirty from the folder row through ProviderUtils.getFolderUri; 1 means dirty
		// and any other value means clean. A missing row and a null cursor both throw
		// IllegalStateException, so beginSync and beginItemSync stop for an unknown folder instead
		// of treating it as clean.
		boolean dirty;
		
		final Cursor cursor = resolver.query(ProviderUtils.getFolderUri(folderKind)
				, new String[] {"sync_dirty"}
				, folderIdSelection(folderId), null, null);
		
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					dirty = cursor.getInt(0) == 1;
				} else {
					throw new IllegalStateException("foler not found:" + folderIdSelection(folderId));
				}
			} finally {
				cursor.close();
			}
		} else {
			throw new IllegalStateException("foler not found:" + folderIdSelection(folderId));
		}
		
		return dirty;
	}
	
	public static int getFolderType(final ContentResolver resolver, final int folderKind, final String folderId) {
		// Unlike isSyncDirty, a missing folder is not an error here: the result stays 0. The id is
		// bound as a selection argument instead of being escaped into the SQL.
		int folderType = 0;
		final Cursor cursor = resolver.query(ProviderUtils.getFolderUri(folderKind)
				, new String[] {"folder_type"}
				, "folder_id=?"
				, new String[] {folderId}
				, null);
		
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					folderType = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		}
		
		return folderType;
	}

	/**
	 * @return it will return -1 if there is no data
	 */
	public static long getItemId(final ContentResolver resolver, final int folderKind
			, final String folderId, final String itemId) {
		// Finds the local _id of the row matching folderId and itemId in the kind's source table
		// from ProviderUtils.getSourceUri. If several rows share that pair, only the first is
		// used.
		long id = -1;
		
		final Uri uri = ProviderUtils.getSourceUri(folderKind);
		
		Cursor c = resolver.query(uri, new String[]{BaseColumns._ID}
				, folderAndItemSelection(folderId, itemId), null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					id = c.getInt(0);
				}
			} finally {
				c.close();
			}
		}
		
		return id;
	}
	
	/**
	 * @return it will return -1 if there is no data
	 */
	public static long getFolderRowId(final ContentResolver resolver, final int folderKind, final String folderId) {
		// Same lookup shape as getItemId, but against the kind's folder table and matching on
		// folder_id alone. The result stays -1 when there is no row or the cursor is null.
		long id = -1;
		
		final Uri foldersUri = ProviderUtils.getFolderUri(folderKind);
		
		final Cursor c = resolver.query(foldersUri, new String[]{BaseColumns._ID}
						, "folder_id=?"
						, new String[] {folderId}
						, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					id = c.getInt(0);
				}
			} finally {
				c.close();
			}
		}
		
		return id;
	}

	
	
	// ============================================================
    // Query Methods for FolderList
	// ============================================================
	// Method also accepts query parameters - example:folder_id=? AND item_id=?
	public Cursor queryAllFolders(final String[] projections, final String whereClause, final String[] selectionArgs) {
		// Queries the all_folders table directly on the database, bypassing the content provider.
		// Returns null when the mailbox is not ready; otherwise the caller owns the returned
		// cursor and must close it.
		Cursor cursor = null;
	
		SQLiteDatabase db;
		try {
			db = dbHelper.getDatabase();
		} catch (MailboxNotReadyException e) {
			e.printStackTrace();
			return cursor;
		}
		
		cursor = db.query("all_folders", projections, whereClause, selectionArgs, null, null, null);
		
		return cursor;
	}
	
	
	public int countFolders() {
		// A result of -1 means the database was unavailable or no count row could be read, which
		// keeps it apart from a real count of 0.
		int folderCount = -1;
		SQLiteDatabase db;
		try {
			db = dbHelper.getDatabase();
		} catch (MailboxNotReadyException e) {
			e.printStackTrace();
			return folderCount;
		}
		
		final Cursor c = db.rawQuery("select count(*) from all_folders", null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					folderCount = c.getInt(0);
				}
			} finally {
				c.close();
			}
		}
		
		return folderCount;
	}
	
	// Returns the first matching row as string values, or null if there is none.
	public ContentValues queryFolderValues(final String[] projections, final String whereClause, final String[] selectionArgs) {
	
		// Each requested column is copied with getString, so numeric columns come back as strings.
		// projections cannot be null, since the copy loop walks it.
		SQLiteDatabase db;
		try {
			db = dbHelper.getDatabase();
		} catch (MailboxNotReadyException e) {
			e.printStackTrace();
			return null;
		}
		
		ContentValues values = null;
		final Cursor c = db.query("all_folders", projections, whereClause, selectionArgs, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					values = new ContentValues();
					for (String projection : projections) {
						values.put(projection, c.getString(c.getColumnIndex(projection)));
					}
				}
			} finally {
				c.close();
			}
		}
		
		return values;
	}
	
	
	// Returns the first matching folder row as string values, or null if there is none.
	public static ContentValues queryValues(final ContentResolver resolver, final int folderKind
			, final String[] projections, final String whereClause, final String[] selectionArgs) {
		// Same copy loop as queryFolderValues, but through the resolver on the kind's folder URI.
		// A kind with no folder URI returns null without running a query.
		ContentValues values = null;
		
		final Uri uri = ProviderUtils.getFolderUri(folderKind);
		
		if (uri != null) {
			final Cursor c = resolver.query(uri, projections, whereClause, selectionArgs, null);
			if (c != null) {
				try {
					if(c.moveToFirst()) {
						values = new ContentValues();
						for (String projection : projections) {
							values.put(projection, c.getString(c.getColumnIndex(projection)));
						}
					}
				} finally {
					c.close();
				}
			}
		}
		
		return values;
	}
	
	// Sum of unread counts of the given folders
	public int sumUnreadCount(final long[] folderRids) {
		// Builds SELECT SUM(unread_count) FROM folders WHERE _id IN (...) from the folder row ids;
		// for example, {3, 8} sums the unread counts of those two rows. An unavailable database
		// gives 0.
		int intSumValue = 0;
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT SUM(unread_count) FROM folders WHERE _id IN (");
		HermesUtils.appendPrimitiveLongs(sb, folderRids);
		sb.append(")");
		
		SQLiteDatabase db;
		try {
			db = dbHelper.getDatabase();
		} catch (MailboxNotReadyException e) {
			return intSumValue;
		}
		
		Cursor c = db.rawQuery(sb.toString(), null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					intSumValue = c.getInt(0);
				}
			} finally {
				c.close();
			}
		}
		
		return intSumValue;
	}
	
	
	public boolean addOrReplaceBodyFetchItem(final int folderKind, final ContentValues values
			, final String folderId, final String clientId, final boolean fullBody) {
		// Upsert keyed on folderId and clientId. When a row exists, only body, body_type and
		// body_truncated are rewritten and every other column is left as it is. When no row
		// exists, all of values is inserted, with folder_id and item_id added.
		final ContentResolver resolver = context.getContentResolver();
		final Uri uri = getFolderUri(folderKind);

		final String where = folderAndItemSelection(folderId, clientId);
		
		final Cursor c = resolver.query(uri, new String[] {BaseColumns._ID}, where, null, null);
		
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					
					String body = values.getAsString("body");
					// body_type and body_truncated are unboxed into int, so values must hold both
					// whenever a matching row exists.
					int bodyType = values.getAsInteger("body_type");
					int bodyTruncated = values.getAsInteger("body_truncated");
					
					final ContentValues bodyValues = new ContentValues();
					bodyValues.put("body", body);
					bodyValues.put("body_type", bodyType);
					bodyValues.put("body_truncated", bodyTruncated);
					
					// The row was just seen, so a zero row count means the update did not apply.
					// The method then returns false instead of falling through and inserting a
					// second row for the same key.
					int rowCount = resolver.update(uri, bodyValues, where, null);
					if (rowCount > 0) {
						return true;
					}
					Log.e(TAG, "addOrReplaceBodyFetchItem - db.update error");
					return false;
				}
			} finally {
				c.close();
			}
		}

		// no existing row, insert a new one
		values.put("folder_id", folderId);
		values.put("item_id", clientId);
		// The key columns are added to the caller's values before inserting; success means the
		// provider returned a non-null URI.
		return resolver.insert(uri, values) != null;
	}
	

	public boolean addOrReplaceItem(final int folderKind, final ContentValues values
			, final String folderId, final String clientId, final boolean updateFullData) {
		// Same existence check as addOrReplaceBodyFetchItem, but an existing row receives all of
		// values. The cursor only tests for a match, and its _id column is never read.
		final ContentResolver resolver = context.getContentResolver();
		final Uri uri = getFolderUri(folderKind);

		final String where = folderAndItemSelection(folderId, clientId);
		final Cursor c = resolver.query(uri, new String[] {BaseColumns._ID}, where, null, null);
		
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					int rowCount = resolver.update(uri, values, where, null);
					
					if (rowCount > 0) {
						return true;
					}
					Log.e(TAG, "addOrReplaceItem - db.update error");
					return false;
				}
			} finally {
				c.close();
			}
		}

		// no existing row, insert a new one
		values.put("folder_id", folderId);
		values.put("item_id", clientId);
		return resolver.insert(uri, values) != null;
	}
	
	/**
	 * Writes attachment rows straight to the database. Only when at least one row changed and
	 * notify is set is Messages.messagesUri signalled. false covers both a missing row and an
	 * unavailable database.
	 */
	private boolean updateAttachments(final ContentValues values, final String where, final boolean notify) {
		boolean success = false;
		
		SQLiteDatabase db;
		try {
			db = getDbHelper().getDatabase();
		} catch (MailboxNotReadyException e) {
			return success;
		}
		
		final int affected = db.update("attachments", values, where, null);
		if (affected > 0) {
			if (notify) {
				context.getContentResolver().notifyChange(Messages.messagesUri, null);
			}
			success = true;
		}
		return success;
	}
	

	
	// ============================================================
    // Queue Op methods
	// ============================================================
	public void queueFolderInsert(final int folderKind, final ContentValues values, final String accountName) {
		// Each folder insert becomes up to two operations: one into the local all_folders table
		// and, when the kind has a folder URI, one through the provider. That URI comes from the
		// folder_kind entry in values, so values must hold it as an Integer. On SDK levels that
		// HermesUtils.isSdkAtLeast accepts for ECLAIR, account_name is added as a query parameter.
		pendingOps.add(new ContentOperation(1, "all_folders", values, null, null));

		Uri uri = ProviderUtils.getFolderUri(values.getAsInteger("folder_kind").intValue());
		if (uri != null) {
			if (HermesUtils.isSdkAtLeast(true, Build.VERSION_CODES.ECLAIR)) {
				uri = uri.buildUpon().appendQueryParameter("account_name", accountName).build();
			}
			pendingOps.add(new ContentOperation(1, uri, values, null, null));
		}
	}
	
	public void queueFolderUpdate(final int folderKind, final ContentValues values, final String folderId, final String accountName) {
		// Queues an update of the all_folders row, then a type 5 provider operation that
		// bulkExecute runs as update-or-insert. folder_id is removed from values before the
		// provider operation is queued. If that update matches no row, bulkExecute restores
		// folder_id from selectionArgs[0] before inserting.
		pendingOps.add(new ContentOperation(2, "all_folders", values
							, "folder_id=?"
							, new String[] {folderId}));

		Uri uri = ProviderUtils.getFolderUri(folderKind);
		if (uri != null) {
			if (values.containsKey("folder_id")) {
				values.remove("folder_id");
			}
			if (HermesUtils.isSdkAtLeast(true, Build.VERSION_CODES.ECLAIR)) {
				uri = uri.buildUpon().appendQueryParameter("account_name", accountName).build();
			}
			// update, or insert when no row matches
			pendingOps.add(new ContentOperation(5, uri, values
					, "folder_id=?"
					, new String[] {folderId}));
			
		}
	}
	
	
	public void queueFolderDelete(final int folderKind, final String folderId, final String accountName) {
		// Deletes by folder_id from all_folders and, when the kind has a folder URI, from the
		// provider folder table as well. Item rows and child folders are not queued for deletion
		// here.
		pendingOps.add(new ContentOperation(3, "all_folders", null
					, "folder_id=?", new String[] {folderId}));

		Uri uri = ProviderUtils.getFolderUri(folderKind);
		if (uri != null) {
			if (HermesUtils.isSdkAtLeast(true, Build.VERSION_CODES.ECLAIR)) {
				uri = uri.buildUpon().appendQueryParameter("account_name", accountName).build();
			}
			pendingOps.add(new ContentOperation(3, uri, null
					, "folder_id=?", new String[] {folderId}));
		}
	}
	
	public void queueItemUpdate(final ContentValues opvalues, final String folderId, final String clientId) {
		// Queues an update on EasContacts.serverUri, matched by folder and item id. folder_id is
		// added only when the caller has not set one, so a folder_id supplied by the caller is
		// written as given.
		if (!opvalues.containsKey("folder_id")) {
			opvalues.put("folder_id", folderId);
		}

		pendingOps.add(new ContentOperation(2, EasContacts.serverUri
					, opvalues, "folder_id=? AND item_id=?", new String[] {folderId, clientId}));
		
	}

	public void queueItemDelete(final String folderId, final String clientId) {
		// Queues deletion of the single contact row that matches the folder and item id pair.
		pendingOps.add(new ContentOperation(3, EasContacts.serverUri
					, null, "folder_id=? AND item_id=?", new String[] {folderId, clientId}));
	}
	
	
	public void queueEventInsert(final ContentValues opvalues, final ContentValues[] attList
								, final ContentValues[] excList) {
		// Queues the event insert with two child batches. After bulkExecute inserts the event, it
		// writes each attendee and exception row with event_id set to the new event's row id. A
		// null attList or excList just skips that batch.
		final ContentBatch attendeeBatch = new ContentBatch(EasAttendees.serverAttendeesUri
				, "event_id", attList, 0);
		
		final ContentBatch exceptionBatch = new ContentBatch(EasExceptions.serverExceptionsUri
					, "event_id", excList, 0);
		
		pendingOps.add(new ContentOperation(1, EasCalendars.serverCalendarsUri
							, opvalues, null, null, new ContentBatch[] {attendeeBatch, exceptionBatch}));
	}
	
	public void queueEventDelete(final String folderId, final String clientId) {
		// Only the event row is queued for deletion; no attendee or exception deletion is queued
		// with it.
		pendingOps.add(new ContentOperation(3, EasCalendars.serverCalendarsUri
					, null, "folder_id=? AND item_id=?", new String[] {folderId, clientId}));
	}
	
	public void queueEventUpdate(final ContentValues opvalues, final String folderId, final String clientId
			, final ContentValues[] attList, final ContentValues[] excList) {
		// Uses mode 0 for both batches. In bulkExecute only mode 1 deletes children when a batch
		// has no rows, so with mode 0 a null list leaves the existing attendees or exceptions in
		// place.
		queueEventUpdateWithIndexes(opvalues, folderId, clientId, attList, 0, excList, 0);
	}
	
	public void queueEventUpdateWithIndexes(final ContentValues opvalues, final String folderId, final String clientId
			, final ContentValues[] attList, final int attMode, final  ContentValues[] excList, final int excMode) {
		// attMode and excMode become the batch modes. After a successful update, bulkExecute
		// replaces each non-null child list wholesale: it deletes the children by event_id, then
		// inserts the new rows. With a null list it deletes the children only when the mode is 1.
		if (!opvalues.containsKey("folder_id")) {
			opvalues.put("folder_id", folderId);
		}

		final ContentBatch attendeeBatch = new ContentBatch(EasAttendees.serverAttendeesUri
				, "event_id", attList, attMode);
		
		final ContentBatch exceptionBatch = new ContentBatch(EasExceptions.serverExceptionsUri
				, "event_id", excList, excMode);
		
		pendingOps.add(new ContentOperation(2, EasCalendars.serverCalendarsUri
				, opvalues
				, "folder_id=? AND item_id=?", new String[] {folderId, clientId}
				, new ContentBatch[] {attendeeBatch, exceptionBatch}));
	}
	
	public void queueTaskUpdate(final ContentValues opvalues, final String folderId, final String clientId) {
		// Same pattern as queueItemUpdate, applied to the tasks table.
		if (!opvalues.containsKey("folder_id")) {
			opvalues.put("folder_id", folderId);
		}

		pendingOps.add(new ContentOperation(2, EasTasks.serverTasksUri
					, opvalues, "folder_id=? AND item_id=?", new String[] {folderId, clientId}));
		
	}
	
	public void queueTaskDelete(final String folderId, final String clientId) {
		// Queues deletion of the single task row that matches the folder and item id pair.
		pendingOps.add(new ContentOperation(3, EasTasks.serverTasksUri
					, null, "folder_id=? AND item_id=?", new String[] {folderId, clientId}));
	}
	
	public void queueNoteUpdate(final ContentValues opvalues, final String folderId, final String clientId) {
		// Same pattern as queueItemUpdate, applied to the notes table.
		if (!opvalues.containsKey("folder_id")) {
			opvalues.put("folder_id", folderId);
		}

		pendingOps.add(new ContentOperation(2, EasNotes.serverNotesUri
					, opvalues, "folder_id=? AND item_id=?", new String[] {folderId, clientId}));
	}
	
	public void queueNoteDelete(final String folderId, final String clientId) {
		pendingOps.add(new ContentOperation(3, EasNotes.serverNotesUri
					, null, "folder_id=? AND item_id=?", new String[] {folderId, clientId}));
	}

	
	public void queueBatch(final Uri bulkUri, final ContentValues[] contentValues) {
		// bulkExecute adds the count returned by the provider's bulkInsert to AffectedInserts.
		// These rows add no ids to InsertedIds.
		pendingOps.add(ContentOperation.forBulkInsert(bulkUri, contentValues));
	}
	
	
			
	// ============================================================
    //  Queue Op methods for message
	// ============================================================
	
	public void queueMessageInsert(final ContentValues opvalues, final ContentValues[] attvaluesArray
			, final ContentValues rrvalues, final ContentValues flagValues) {
		// The single meeting-request and flag rows are wrapped in one-element arrays, so all three
		// child tables share the ContentBatch shape. A null row yields a null array, which
		// bulkExecute skips; every other child row gets message_id set to the new message's row
		// id.
		final ContentValues[] meetingvalues = (rrvalues != null) ? new ContentValues[] {rrvalues} : null;
		final ContentValues[] flagvalues = (flagValues != null) ? new ContentValues[] {flagValues} : null;

		final ContentBatch attBatch = new ContentBatch("attachments", "message_id"
				, attvaluesArray, 0);
		
		final ContentBatch mReqBatch = new ContentBatch("meeting_requests", "message_id"
				, meetingvalues, 0);
		
		final ContentBatch flagBatch = new ContentBatch("flags", "message_id"
				, flagvalues, 0);
		
		pendingOps.add(new ContentOperation(1, Messages.serverMessagesUri, opvalues
				, null, null, new ContentBatch[] {attBatch, mReqBatch, flagBatch}));
	}

	public void queueMessageUpdate(final ContentValues opvalues, final String folderId, final String clientId
			, final ContentValues flagValues) {
		// On update only the flags child table is rewritten. After the message row updates,
		// bulkExecute deletes its flags rows and inserts flagValues; with null flagValues and mode
		// 0, the existing flags stay.
		if (!opvalues.containsKey("folder_id")) {
			opvalues.put("folder_id", folderId);
		}

		final ContentValues[] flagvalues = (flagValues != null) ? new ContentValues[] {flagValues} : null;

		final ContentBatch flagBatch = new ContentBatch("flags", "message_id"
				, flagvalues, 0);
		
		pendingOps.add(new ContentOperation(2, Messages.serverMessagesUri
								, opvalues, "folder_id=? AND item_id=?"
								, new String[] {folderId, clientId}, new ContentBatch[] {flagBatch}));
	}
	
	public void queueMessageDelete(final String folderId, final String clientId) {
		pendingOps.add(new ContentOperation(3, Messages.serverMessagesUri
				, null, "folder_id=? AND item_id=?"
				, new String[] {folderId, clientId}));
	}


	
	/**
	 * Inserts a message with its meta data and attachments in one transaction.
	 * return inserted messageId.
	 */
	public long insertMessage(final ContentValues opvalues, final ContentValues ritem, final ContentValues[] attArray) {
		// Writes the message, its local meta row and its attachments in one transaction directly
		// on the database. If the message insert returns -1, no child rows are written, but the
		// transaction still commits and -1 is returned. The caller's ritem and attArray entries
		// receive the new message_id.
		long newMessageId = -1;
		
		SQLiteDatabase db;
		try {
			db = getDbHelper().getDatabase();
		} catch (MailboxNotReadyException e) {
			return newMessageId;
		}
		
		db.beginTransaction();
		try {
			newMessageId = db.insert("messages", null, opvalues);
			
			if (newMessageId != -1) {
				
				if (ritem != null) {
					ritem.put("message_id", newMessageId);
					db.insert("local_messages_meta", null, ritem);
				}

				if (attArray != null) {
					for (ContentValues attValues : attArray) {
						attValues.put("message_id", newMessageId);
						db.insert("attachments", null, attValues);
					}
				}
			}
			
			// Reached only if no insert threw. An exception skips this line, so endTransaction
			// rolls back every write in the block.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	
		// Observers of Messages.messagesUri are notified even when the message insert returned -1.
		context.getContentResolver().notifyChange(Messages.messagesUri, null);
		return newMessageId;
	}
	
	public void updateMessage(final long messageId, final ContentValues opvalues, final ContentValues ritem
			, final ContentValues[] attArray) {
		
		// Updates the message row by _id. Only if that matches a row are its meta row and
		// attachments replaced, by deleting the existing ones before inserting the new set.
		// Passing a null ritem or attArray therefore removes them, and a messageId of -1 never
		// touches the child tables.
		SQLiteDatabase db;
		try {
			db = getDbHelper().getDatabase();
		} catch (MailboxNotReadyException e) {
			return;
		}
		
		db.beginTransaction();
		try {
			int affectCount = db.update("messages", opvalues, "_id=" + messageId, null);
			
			if (affectCount > 0 && messageId != -1) {
				db.delete("local_messages_meta", "message_id=" + messageId, null);
				if (ritem != null) {
					ritem.put("message_id", messageId);
					db.insert("local_messages_meta", null, ritem);
				}
				
				db.delete("attachments", "message_id=" + messageId, null);
				if (attArray != null) {
					for (ContentValues avalues : attArray) {
						avalues.put("message_id", messageId);
						db.insert("attachments", null, avalues);
					}
				}
				
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		// Observers are notified whether or not the update matched a row.
		context.getContentResolver().notifyChange(Messages.messagesUri, null);
	}
	
	
	/**
	 * toggle 'downloadingOngoing' field of Attachment DB.
	 */
	public boolean startDownload(final long attachmentRowId) {
		// Marks one attachment row as downloading and notifies message observers. Returns false if
		// the id matches no row.
		final ContentValues values = new ContentValues();
		values.put("download_ongoing", 1);

		return updateAttachments(values, "_id=" + attachmentRowId, true);
	}
	

	/**
	 * toggle 'downloadingOngoing' field of Attachment DB, and notify UI component with got Attachment Data file path.
	 */
	public boolean finishDownload(final long attachmentRowId
			, final String dataFilePath, final String mimeType, final long size) {
		// Clears download_ongoing and stores the file path and MIME type, writing SQL NULL when
		// either is null so the old values are cleared too. size is written only when positive, so
		// 0 or a negative size keeps the stored _size.
		final ContentValues values = new ContentValues();
		
		values.put("download_ongoing", 0);
		if (dataFilePath == null) {
			values.putNull("_data");
		} else {
			values.put("_data", dataFilePath);
		}
		if (mimeType == null) {
			values.putNull("mime_type");
		} else {
			values.put("mime_type", mimeType);
		}
		if (size > 0) {
			values.put("_size", size);
		}
		
		return updateAttachments(values, "_id=" + attachmentRowId, true);
	}

	// ============================================================
    // Public methods - About master container(only one) SYNC
	// ============================================================
	public boolean isMasterSyncDirty() {
		// sync_master is read as a single-row table: only the first row's sync_dirty counts. No
		// row or a null cursor throws IllegalStateException, while an unavailable database returns
		// false.
		boolean dirty = false;

		SQLiteDatabase db;
		try {
			db = getDbHelper().getDatabase();
		} catch (MailboxNotReadyException e) {
			return dirty;
		}

		final Cursor masterCursor = db.query("sync_master", new String[] { "sync_dirty" }, null, null,
				null, null, null);
		if (masterCursor != null) {
			try {
				if (masterCursor.moveToFirst()) {
					dirty = (masterCursor.getInt(0) == 1);
				} else {
					throw new IllegalStateException("master sync_key not found");
				}
			} finally {
				masterCursor.close();
			}
		} else {
			throw new IllegalStateException("master sync_key not found");
		}
		return dirty;
	}
	
	public String getMasterSyncKey() {
		// Returns the first row's sync_key, which is null if the column is NULL. An empty table
		// throws, while an unavailable database returns null.
		SQLiteDatabase db;
		try {
			db = getDbHelper().getDatabase();
		} catch (MailboxNotReadyException e) {
			return null;
		}

		final Cursor masterCursor = db.query("sync_master", new String[] { "sync_key" }, null, null,
				null, null, null);
		if (masterCursor != null) {
			try {
				if (masterCursor.moveToFirst()) {
					return masterCursor.getString(0);
				}
			} finally {
				masterCursor.close();
			}
		}

		throw new IllegalStateException("master sync_key not found");
	}
	
	// Marks the master (folder list) sync as running
	public boolean beginMasterSync() {
		// The error count is reset first, so that finishMasterSync only counts failures from this
		// run.
		boolean success = true;
		
		resetErrorCount();
		
		final ContentValues values = new ContentValues();
		
		if (isMasterSyncDirty()) {
			// A dirty master flag means the last run did not reach a clean finishMasterSync. The
			// key is reset to "0", and the task, contact, calendar and mail folder tables are
			// emptied along with drafts and outbox.
			EventLog.logWarning(context, TAG, "Previous FolderSync has dirty flag");
			values.put("sync_key", "0");
		
			final ContentResolver resolver = context.getContentResolver();
			// clean all folders
			resolver.delete(EasTaskFolders.foldersUri, null, null);
			resolver.delete(EasContactFolders.contactFoldersUri, null, null);
			resolver.delete(EasCalendarFolders.foldersUri, null, null);
			resolver.delete(Folders.contentUri, null, null);
		
			resolver.delete(FolderHelper.draftsUri, null, null);
			resolver.delete(FolderHelper.outboxUri, null, null);
		}
		
		// Both flags are set before syncing. finishMasterSync always clears mark but clears dirty
		// only on success, so a failed or interrupted run leaves the dirty flag for the next
		// beginMasterSync to see.
		values.put("sync_dirty", 1);
		values.put("sync_mark", 1);
		
		try {
			// Returns false when there is no sync_master row to update or the database is
			// unavailable.
			if (getDbHelper().getDatabase().update("sync_master", values, null, null) <= 0) {
				success = false;
			}
		} catch (MailboxNotReadyException e) {
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	public void finishMasterSync(final String latestSyncKey) {
		// sync_mark is cleared and sync_date stamped every time. The key is stored and dirty
		// cleared only when no bulkExecute run has failed since beginMasterSync and a key was
		// supplied.
		final ContentValues values = new ContentValues();
		
		values.put("sync_mark", 0);
		values.put("sync_date", System.currentTimeMillis());
		
		if (errorCount == 0 && latestSyncKey != null) {
			values.put("sync_key", latestSyncKey);
			values.put("sync_dirty", 0);
		}
		
		try {
			final SQLiteDatabase db = getDbHelper().getDatabase();
			db.update("sync_master", values, null, null);
			
			// Remove the sub folders of folders of type 4
			updateSyncedFolders(db);
		} catch (MailboxNotReadyException e) {
			e.printStackTrace();
		}
	}
	
	
	
	private void updateSyncedFolders(final SQLiteDatabase db) {
		// For each all_folders row with folder_type 4, walks its subtree. The root is passed with
		// root=true, so it is kept and only its descendants are removed.
		final Cursor c = db.query("all_folders"
				, new String[] {"folder_kind", "folder_id"}
				, "folder_type=4", null, null, null, null);
		
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						deleteFolderTree(db, c.getInt(0), c.getString(1), true);
					} while (c.moveToNext());
				}
			} finally {
				c.close();
			}
		}
	}

	// Remove folder and dependent container; the root itself is kept
	private void deleteFolderTree(final SQLiteDatabase db, final int folderKind, final String folderId, final boolean root) {
		// Recurses depth-first over all_folders by parent_id. Each non-root folder is deleted from
		// its kind's provider folder table before its own children are visited. all_folders rows
		// are not deleted here, so children can still be found by parent_id, and a kind with no
		// folder URI is skipped for deletion while its children are still visited.
		Assert.assertNotNull(folderId);
		
		final String[] projection = new String[] {"folder_kind", "folder_id"};
		
		final Uri targetUri = ProviderUtils.getFolderUri(folderKind);
		if (!root && targetUri != null) {
			context.getContentResolver().delete(targetUri, "folder_id=?", new String[] {folderId});
		}
		
		final Cursor c = db.query("all_folders"
				, projection
				, "parent_id=?"
				, new String[] {folderId}
				, null, null, null);
		
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						deleteFolderTree(db, c.getInt(0), c.getString(1), false);
					} while (c.moveToNext());
				}
			} finally {
				c.close();
			}
		}
	}
	
	
	// ============================================================
    // Public methods - About folder Sync
	// ============================================================
	
	public String getFolderSyncKey(final int folderKind, final String folderId) {
		// Unlike getFolderType, a missing folder throws IllegalStateException; an existing row
		// with a NULL sync_key returns null.
		final Uri uri = ProviderUtils.getFolderUri(folderKind);
		Cursor c = context.getContentResolver().query(uri, new String[] {"sync_key"}, folderIdSelection(folderId), null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					return c.getString(0);
				}
			} finally {
				c.close();
			}
		}
		
		throw new IllegalStateException("foler not found:" + folderId);
	}
	
	@SneakyThrows
	public void beginSync(final int folderKind, final String folderId) {
		EventLog.logInfo(context, TAG, "Sync has started - folderId: " + folderId);
		
		resetErrorCount();
		final ContentResolver resolver = context.getContentResolver();
		
		// Check the current state
		if (isSyncDirty(resolver, folderKind, folderId)) {
			EventLog.logWarning(context, TAG, "Previous ItemSync has dirty flag - folderId:" + folderId);
			
			final FolderException exception = new FolderException(folderId);
			throw exception;
		} else {
			// For folder kind 2 only, nonzero flags values are reset to 0. The where clause has no
			// folder_id condition, so every row of the kind's source table is covered.
			if (folderKind == 2) {
				// Clear item flags
				final ContentValues values = new ContentValues();
				
				final Uri uri = ProviderUtils.getSourceUri(folderKind);
				values.put("flags", 0);
				resolver.update(uri, values, "flags<>0", null);
			}
		}
	}
	
	@SneakyThrows
	public void beginItemSync(final int folderKind, final String folderId) {
		// Same dirty check as beginSync. On a clean folder both sync_dirty and sync_mark are set
		// to 1, so a run that never reaches finishSync leaves the folder dirty and the next begin
		// call throws FolderException.
		resetErrorCount();
		final ContentResolver resolver = context.getContentResolver();
		
		// Check the current state
		if (isSyncDirty(resolver, folderKind, folderId)) {
			EventLog.logWarning(context, TAG, "Previous ItemSync has dirty flag - folderId:" + folderId);
			
			final FolderException exception = new FolderException(folderId);
			throw exception;
		}
		
		markFolderSync(resolver, folderKind, folderId, true, true);
	}
	

	/**
	 * Three outcomes. With no errors and a key, an optional window trim runs, then the key is
	 * stored and dirty and mark are cleared. With no errors but a null key, both flags are cleared
	 * and no key is stored. With errors, dirty stays 1 and mark is cleared, so the next beginSync
	 * or beginItemSync throws FolderException.
	 */
	public void finishSync(final int folderKind, final String folderId, final String folderName
			, final String latestSyncKey, final Bundle syncReport) {
		final ContentResolver resolver = context.getContentResolver();
		
		final String realName = TextUtils.isEmpty(folderName) ? "unknown" : folderName;
		
		if (errorCount == 0) {
			if (latestSyncKey != null) {
				// A positive window start from getFolderFilterStart leads to inserting a command
				// row into the kind's item URI, carrying that start time in arg1 and the folder
				// id.
				long windowStart = getFolderFilterStart(resolver, folderKind, folderId);
				if (windowStart > 0) {
					ContentValues values = new ContentValues();
					
					Uri uri;
					values.put("command", 400);
					values.put("arg1", windowStart);
					values.put("folder_id", folderId);
					
					uri = resolver.insert(ProviderUtils.getItemUri(folderKind), values);
					
					// The id of the returned uri is the count of removed items
					if (uri != null) {
						try {
							int count = (int) ContentUris.parseId(uri);
							if (count > 0) {
								// Adds to any AffectedDeletes already in the report; for example,
								// 3 from bulkExecute plus 5 here gives 8.
								syncReport.putInt("AffectedDeletes", count + syncReport.getInt("AffectedDeletes"));
							}
						} catch (NumberFormatException e) {
							// not a numeric id, nothing to count
						}
					}
					
					// clear filter_dirty flag
					values.clear();
					final String where = folderIdSelection(folderId);
					values.put("filter_dirty", 0);
					
					// The filter_dirty=1 condition limits the write to folders whose flag is set,
					// so a trim triggered only by the date leaves the row unchanged.
					resolver.update(ProviderUtils.getFolderUri(folderKind), values
							, where + " AND filter_dirty=1", null);
				}
				
				// Set successful sync date
				markFolderSyncState(resolver, folderKind, folderId, latestSyncKey, false, false);
				
				EventLog.logInfo(context, TAG, "Sync has finished - folderId: " + folderId + ", syncKey: " + latestSyncKey
						+ ",folderName: " + realName + ", folderKind: " + folderKind);
			} else {
				markFolderSync(resolver, folderKind, folderId, false, false);
				
				EventLog.logWarning(context, TAG, "Sync has failed... folderId: " + folderId + ", syncKey: " + latestSyncKey
						+ ",folderName: " + realName + ", folderKind: " + folderKind);
				
			}
		} else {
			markFolderSync(resolver, folderKind, folderId, true, false);
			
			EventLog.logError(context, TAG, "Sync has failed... folderId: " + folderId + ", syncKey: " + latestSyncKey
					+ ", Database error detected,folderName: " + realName + ", folderKind: " + folderKind);
		}
	}
	
	
	/**
	 * returns the start of the sync window (UTC midnight) for the filter type, or -1
	 */
	public static long getSyncWindowStart(final int filterType) {
		// Starts at today's UTC midnight, then steps back by the filter: 1 → 1 day, 2 → 3 days, 3
		// → 7 days, 4 → 14 days, 5 → 1 month, 6 → 3 months, 7 → 6 months. Any other filter returns
		// -1. For example, filter 3 evaluated on the 10th gives 00:00 UTC on the 3rd.
		final Calendar windowStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		windowStart.setTimeInMillis(System.currentTimeMillis());
		
		windowStart.set(Calendar.HOUR_OF_DAY, 0);
		windowStart.set(Calendar.MINUTE, 0);
		windowStart.set(Calendar.SECOND, 0);
		
		switch (filterType) {
		case 1:
			windowStart.add(Calendar.DATE, -1);
			break;
		case 2:
			windowStart.add(Calendar.DATE, -3);
			break;
		case 3:
			windowStart.add(Calendar.DATE, -7);
			break;
		case 4:
			windowStart.add(Calendar.DATE, -14);
			break;
		case 5:
			windowStart.add(Calendar.MONTH, -1);
			break;
		case 6:
			windowStart.add(Calendar.MONTH, -3);
			break;
		case 7:
			windowStart.add(Calendar.MONTH, -6);
			break;
		default:
			return -1;
		}
		
		return windowStart.getTimeInMillis();
	}
	
	public static long getFolderFilterStart(final ContentResolver resolver, final int folderKind, final String folderId) {
		// Returns a window start only when the folder's filter_dirty is 1 or the day of month of
		// its last sync_date differs from today's. Otherwise it returns -1, as it does for a kind
		// with no folder URI or no active kind filter. Only the day of month is compared, so a
		// last sync on the same day number one month earlier counts as the same day.
		Assert.assertNotNull(folderId);
		
		final Uri uri = ProviderUtils.getFolderUri(folderKind);
		if (uri == null) {
			return -1;
		}
		
		boolean isDirty = false;
		long syncDate = 0;
		
		Cursor c = resolver.query(uri, new String[] {"filter_dirty", "sync_date"}
				, folderIdSelection(folderId), null, null);
		
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					isDirty = c.getInt(0) == 1;
					syncDate = c.getLong(1);
				}
			} finally {
				c.close();
			}
		}

		// Compare now and selected date
		final ContentValues filterValues = FolderKinds.queryActiveFolderKind(resolver, new String[] { "filter" }, folderKind);
		if (filterValues != null) {
			final int filterType = filterValues.getAsInteger("filter");

			// Days are compared in the device's default time zone, while getSyncWindowStart
			// computes the window in UTC.
			final Calendar current = Calendar.getInstance();
			current.setTimeInMillis(System.currentTimeMillis());

			final Calendar syncCal = Calendar.getInstance();
			syncCal.setTimeInMillis(syncDate);

			if (isDirty || (syncCal.get(Calendar.DAY_OF_MONTH) != current.get(Calendar.DAY_OF_MONTH))) {
				return getSyncWindowStart(filterType);
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Writes only the two flags for one folder and returns whether any row matched. beginItemSync
	 * passes (1,1); finishSync passes (0,0) or (1,0).
	 */
	public static boolean markFolderSync(final ContentResolver resolver, final int folderKind, final String folderId
			, final boolean dirty, final boolean mark) {
		ContentValues values = new ContentValues();
	
		values.put("sync_dirty", dirty ? 1 : 0);
		values.put("sync_mark", mark ? 1 : 0);
		final int affectCount = resolver.update(ProviderUtils.getFolderUri(folderKind)
					, values, folderIdSelection(folderId), null); 
		
		return affectCount > 0;
	}
	
	private static boolean markFolderSyncState(final ContentResolver resolver, final int folderKind, final String folderId
			, final String syncKey, final boolean dirty, final boolean mark) {
		boolean success = true;
		
		// Flags, key and sync date go out in one update. The auto_sync check below adds its column
		// to the same values, so the switch applies only if this update matches the folder.
		ContentValues values = new ContentValues();
		values.put("sync_dirty", dirty ? 1 : 0);
		values.put("sync_mark", mark ? 1 : 0);
		
		values.put("sync_key", syncKey);
		values.put("sync_date", System.currentTimeMillis());
		
		final Uri uri = ProviderUtils.getFolderUri(folderKind);
		final String where = folderIdSelection(folderId);
		
		// A clean sync returns a suspended folder to auto sync
		if (syncKey != null && !dirty && !mark) {
			final Cursor c = resolver.query(uri, new String[] {"auto_sync"}
					, where + " AND auto_sync=2"
					, null, null);
			if (c != null) {
				try {
					if (c.getCount() > 0) {
						EventLog.logInfo(resolver, TAG, "SyncMode: SUSPENDED -> AUTO - folderId:" + folderId);
						values.put("auto_sync", 1);
					}
				} finally {
					c.close();
				}
			}
		}
	
		final int affectCount = resolver.update(uri, values, where, null);
		
		if (affectCount <= 0) {
			success = false;
		} 
		return success;
	}
	
	
	public static boolean setFolderSyncKey(final ContentResolver resolver, final int folderKind, final String folderId, final String syncKey) {
		// Stores a key and stamps sync_date without touching the dirty or mark flags.
		final ContentValues values = new ContentValues();
		
		values.put("sync_key", syncKey);
		values.put("sync_date", System.currentTimeMillis());
		
		return resolver.update(ProviderUtils.getFolderUri(folderKind), values, folderIdSelection(folderId), null) > 0;
	}
	
	
	private void resetErrorCount() {
		errorCount = 0;
	}
	
	/**
	 * Executes the list of queued operations and clears the list.
	 * Return insert, update, delete result count and the inserted ids.
	 * 
	 * On error the remaining operations are dropped and the error count is raised.
	 */
	public Bundle bulkExecute(final Uri contentUri, final Bundle bundle, final boolean updateOnly) {
		// The Bundle is pre-filled with zero updates and deletes and an empty id array, so an
		// empty queue or an unavailable database still returns usable counts. AffectedInserts is
		// set only at the end. When the database is unavailable, the queue is left as it is.
		int intAffectCount = 0;  // Used various things
		long longIds = -1;
		
		int totalInserts = 0;
		int totalUpdates = 0;
		int totalDeletes = 0;
		long[] idArray = {};
		
		bundle.putInt("AffectedUpdates", totalUpdates);
		bundle.putInt("AffectedDeletes", totalDeletes);
		bundle.putLongArray("InsertedIds", idArray);
	
		
		if (pendingOps.size() <= 0) { // If there is no data
			return bundle;
		}
		
		// insertedIds is reset only here, so ids from a previous run never reach this one.
		insertedIds.clear();
		SQLiteDatabase db;
		try {
			db = getDbHelper().getDatabase();
		} catch (MailboxNotReadyException e) {
			return bundle;
		}
	
		final ContentResolver resolver = context.getContentResolver();
		
		// failed stays true unless every operation completes. In that case the finally block
		// counts one error, discards the rest of the queue and reports no inserted ids. No
		// transaction wraps the loop, so operations executed before the failure stay applied, and
		// their update and delete counts are still reported.
		boolean failed = true;
		try {
			for (Iterator i = pendingOps.iterator(); i.hasNext();) {
				// op.selection holds a table name when the operation targets the local database,
				// and op.sortOrder holds the where clause. When op.selection is null, the
				// operation goes through op.uri instead.
				ContentOperation op = (ContentOperation) i.next();
				// set when an update succeeded; then the sub tables are rewritten
				boolean updated = false;
				switch (op.type) {
				case 5: {
					// update, insert when no row was updated
					intAffectCount = 0;
					// If rows were updated, they are counted and the case ends there; updated
					// stays false for this type, so no sub-batch rewrite follows.
					if (op.selection != null) {
						intAffectCount = db.update(op.selection, op.values, op.sortOrder, op.selectionArgs);
					} else if (op.uri != null) {
						intAffectCount = resolver.update(op.uri, op.values, op.sortOrder, op.selectionArgs);
					}
					
					if (intAffectCount > 0) {
						totalUpdates += intAffectCount;
						break;
					}
					
					// No row matched: folder_id is taken from the first selection argument, which
					// queueFolderUpdate removed from values, and control falls into the insert
					// case.
					op.values.put("folder_id", op.selectionArgs[0]);
				}
				// falls through to insert
				
				case 1: {
					// insert
					longIds = -1;
					// A result of -1, from a failed database insert or a null provider URI, throws
					// and aborts the whole run.
					if (op.selection != null) {
						longIds = db.insert(op.selection, null, op.values);
					} else if (op.uri != null) {
						Uri uri = resolver.insert(op.uri, op.values);
						if (uri != null) {
							longIds = ContentUris.parseId(uri);
						}
					}

					if (longIds == -1) {
						throw new IllegalStateException("insertion failed");
					}
					// Only parent ids are recorded. Child rows count neither in InsertedIds nor in
					// AffectedInserts.
					insertedIds.add(longIds);
					
					if (op.extras != null) {
						// Insert the rows of the sub tables
						for (ContentBatch subOp : op.extras) {
							if (subOp == null || subOp.valuesArray == null) {
								continue;
							}
							
							Assert.assertNotNull("SubTableJoinKey should not be NULL", subOp.selection);
							
							for (ContentValues values : subOp.valuesArray) {
								if (values == null) {
									continue;
								}

								// The join column named by subOp.selection receives the new parent
								// row id; for example, every attendee row of event 42 gets
								// event_id=42.
								values.put(subOp.selection, Long.valueOf(longIds));

								long subId = -1;
								if (subOp.tableName != null) {
									subId = db.insert(subOp.tableName, null, values);
								} else if (subOp.contentUri != null) {
									Uri uri = resolver.insert(subOp.contentUri, values);
									if (uri != null) {
										subId = ContentUris.parseId(uri);
									}
								}
								
								if (subId == -1) {
									throw new IllegalStateException("subInsertion failed");
								}
							}
						}
					}
		
					break;
				}

				case 2: {
					// update
					intAffectCount = 0;
					// Zero matched rows is not an error here; updated is set only for a positive
					// count, and it gates the sub-batch rewrite after the switch.
					if (op.selection != null) {
						intAffectCount = db.update(op.selection, op.values, op.sortOrder, op.selectionArgs);
					} else if (op.uri != null) {
						intAffectCount = resolver.update(op.uri, op.values, op.sortOrder, op.selectionArgs);
					}
					
					if (intAffectCount > 0) {
						totalUpdates += intAffectCount;
						updated = true;
					}
					break;
				} // case UPDATE
			
				case 3: {
					// delete
					if (op.selection != null) {
						// Zero deleted rows is not an error; the count is simply added to
						// totalDeletes.
						intAffectCount = db.delete(op.selection, op.sortOrder, op.selectionArgs);			
					} else {
						intAffectCount = resolver.delete(op.uri, op.sortOrder, op.selectionArgs);
					}
					
					totalDeletes += intAffectCount;
					break;
				} // case DELETE
						
				case 4: {
					// insert and notify the source uri of the folder kind
                    if (op.selection != null) {
                        // Inserts the single values row without checking the result, then notifies
                        // the source URI of the folder_kind found in values, so values must
                        // contain folder_kind. Control then continues into the bulk insert case.
                        db.insert(op.selection, null, op.values);
                    } else if (op.uri != null) {
                        resolver.insert(op.uri, op.values);
                    }
				
					final Uri uri = ProviderUtils.getSourceUri(op.values.getAsInteger("folder_kind"));
					if (uri != null) {
						resolver.notifyChange(uri, null);
					}
				}
				// falls through to bulk insert
				
				case 6: {
					// bulk insert
					intAffectCount = resolver.bulkInsert(op.uri, op.valuesArray);
				
					// The count returned by bulkInsert goes straight to totalInserts, since these
					// rows produce no ids in insertedIds.
					totalInserts += intAffectCount;
					break;
				} // case BULK_INSERT
					
				default:
					Assert.fail("unknown command");
					break;
				} // switch
				
				
				//==================================================================================
				// after a successful update, rewrite the rows of the sub tables
				//----------------------------------------------------------------------------------
				if (updated && op.extras != null) {
					// The parent's _id is not known after an update, so it is looked up with the
					// same where clause; if several rows match, the first row's id is used.
					longIds = -1;
					
					if (op.selection != null) {
						Cursor c = db.query(op.selection, new String[] {BaseColumns._ID}, op.sortOrder, op.selectionArgs, null, null, null);
						if (c != null) {
							try {
								if (c.moveToFirst()) {
									longIds = c.getInt(0); 
								}
							} finally {
								c.close();
							}
						}
					} else {
						Cursor c = resolver.query(op.uri,  new String[] {BaseColumns._ID}, op.sortOrder, op.selectionArgs, null);
						if (c != null) {
							try {
								if (c.moveToFirst()) {
									longIds = c.getInt(0); 
								}
							} finally {
								c.close();
							}
						}
					}
					
					// Finding no row after a reported update throws and aborts the run.
					if (longIds == -1) {
						throw new IllegalStateException("updating failed");
					}
		
					for (ContentBatch subBatch : op.extras) {
						if (subBatch == null) {
							continue;
						}
						
						Assert.assertNotNull("SubTableJoinKey should not be NULL", subBatch.selection);
				
						// A null list with mode 1 deletes the existing children; a null list with
						// any other mode leaves them untouched.
						if (subBatch.valuesArray == null) {
							// Delete only
							if (subBatch.mode == 1) {
								if (subBatch.tableName != null) {
									db.delete(subBatch.tableName, subBatch.selection + "=" + longIds, null);
								} else {
									resolver.delete(subBatch.contentUri, subBatch.selection + "=" + longIds, null);
								}
							}
							continue;
						}
						
						// To delete all existing data
						if (subBatch.tableName != null) {
							// A non-null list replaces the children: every child row with this
							// parent id is deleted first and the new rows are inserted after, so
							// an empty array just clears them.
							db.delete(subBatch.tableName, subBatch.selection + "=" + longIds, null);
						} else {
							resolver.delete(subBatch.contentUri, subBatch.selection + "=" + longIds, null);
						}
				
						// Running insert query
						for (ContentValues values : subBatch.valuesArray) {
							// Empty ContentValues are skipped here, while the insert path skips
							// only null rows.
							if (values == null || values.size() <= 0) {
								continue;
							}
								
							values.put(subBatch.selection, Long.valueOf(longIds));
									
							long subId = -1;
							if (subBatch.tableName != null) {
								subId = db.insert(subBatch.tableName, null, values);
							} else {
								Uri subUri = resolver.insert(subBatch.contentUri, values);
								if (subUri != null) {
									subId = ContentUris.parseId(subUri);
								}
							} 
									
							if (subId == -1) {  
								throw new IllegalStateException("subInsertion failed");
							}
						}  // for - ContentValues[] subBatch.valuesArray
					} // for - ContentBatch subBatch
				}						
			} // for ContentOperation
			
			failed = false;
		} catch(Exception e) {
			e.printStackTrace();
			EventLog.logError(context,  "bulkExecute - Transaction Failed", e.getMessage());
		} finally {
			clearPendingOps();
			
			if (failed) {
				errorCount++;
			} else {
				// On success, InsertedIds lists parent ids in execution order and AffectedInserts
				// adds their count to any bulk inserts. For example, two message inserts plus a
				// bulk insert of 5 rows report 7.
				idArray = new long[insertedIds.size()];
				int i = 0;
				for (Object id : insertedIds) {
					idArray[i++] = (Long) id;
				}
				totalInserts += idArray.length;
			}
			
			// contentUri, when given, is notified even after a failed run.
			if (contentUri != null) {
				context.getContentResolver().notifyChange(contentUri, null);
			}
		}

		// Results bulkExecute Report				
		bundle.putInt("AffectedInserts", totalInserts);
		bundle.putInt("AffectedUpdates", totalUpdates);
		bundle.putInt("AffectedDeletes", totalDeletes);
		bundle.putLongArray("InsertedIds", idArray);
		
		return bundle;
	}
}
