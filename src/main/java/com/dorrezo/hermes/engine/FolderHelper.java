/*
 * Reads and updates folder rows through the content resolver for the sync engine. It resolves
 * folder ids for messages, finds or creates the local drafts and outbox rows, and selects the
 * folders that take part in a sync. Selection goes by the auto_sync column. A value of 0 excludes
 * a folder from every query here and 1 is always included. A value of 2 counts for the non-ping id
 * queries, but for a ping only once attempt_date is more than 60 minutes old. getAutoSyncRows
 * writes that promotion back to the table, while getFolderIds and getFolderRowIds only filter on
 * it.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.FolderTypes;
import com.dorrezo.hermes.util.FolderUris;
import com.dorrezo.hermes.util.ProviderUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import junit.framework.Assert;

public final class FolderHelper extends FolderUris {

    /** The mail folders table, which also holds the Drafts and Outbox folders. */
    public static final Uri CONTENT_URI = folders;

    /**
     * Same URI as folders; the drafts row is told apart by folder_type 3, as
     * getOrCreateDraftFolder shows.
     */
    static final Uri draftsUri = folders;

    /**
     * Same URI as folders; the outbox row is told apart by folder_type 6, as
     * getOrCreateOutboxFolder shows.
     */
    static final Uri outboxUri = folders;


    /**
     * Reads folder_id from the rows in folders whose _id is in messageIds, in cursor order. When
     * that finds nothing, it falls back to every folder id of kind 2 from getFolderIds without
     * ping filtering, and that result can itself be null. A null or empty messageIds returns null
     * without any query.
     */
    static String[] getFolderIdsForMessages(ContentResolver resolver, long[] messageIds){
        String[] folderIds = null;
        if(messageIds != null && messageIds.length > 0) {
            StringBuilder builder = new StringBuilder();
            HermesUtils.appendPrimitiveLongs(builder, messageIds);
            Cursor cursor = resolver.query(folders, new String[]{"folder_id"}, "_id IN (" + builder.toString() + ")", null, null);
            if(cursor != null) {
              try {
                if(cursor.moveToFirst()) {
                  folderIds = new String[cursor.getCount()];
                  int index = 0;
                  do {
                    folderIds[(index++)] = cursor.getString(0);
                  } while (cursor.moveToNext());
                }
              } finally {
                cursor.close();
              }
            }
            if(folderIds == null) {
                folderIds = getFolderIds(resolver, 2, false);
            }
        }
        return folderIds;
    }

    /**
     * Returns the folder_id of the first row with folder_type 3. Otherwise it inserts a row named
     * Draft with a random UUID id, parent "0", folder_kind 2 and auto_sync 0, so no sync query
     * here selects it. If the insert throws, the exception is swallowed and null is returned, so
     * callers must handle null.
     */
    static String getOrCreateDraftFolder(ContentResolver resolver) {
        String id = null;
        Cursor cursor = resolver.query(folders, new String[]{"folder_id"}, "folder_type=3", null, null);
        if(cursor != null) {
            try {
                // Returning inside the try still runs the finally, so the cursor is closed on the
                // found path as well.
                if(cursor.moveToFirst())
                    return cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        try {
            String newId = UUID.randomUUID().toString();
            ContentValues values = new ContentValues();
            values.put("auto_sync", Integer.valueOf(0));
            values.put("folder_id", newId);
            values.put("parent_id", "0");
            values.put("display_name", "Draft");
            values.put("folder_type", Integer.valueOf(3));
            values.put("folder_kind", Integer.valueOf(2));
            resolver.insert(folders, values);
            id = newId;
        } catch(Exception exception) {
        }
        return id;
    }

    /**
     * Works like getOrCreateDraftFolder, but for folder_type 6 and the display name Outbox.
     */
    static String getOrCreateOutboxFolder(ContentResolver resolver) {
        String id = null;
        Cursor cursor = resolver.query(folders, new String[]{"folder_id"}, "folder_type=6", null, null);
        if(cursor != null) {
            try {
                if(cursor.moveToFirst())
                    return cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        try {
            String newId = UUID.randomUUID().toString();
            ContentValues values = new ContentValues();
            values.put("auto_sync", Integer.valueOf(0));
            values.put("folder_id", newId);
            values.put("parent_id", "0");
            values.put("display_name", "Outbox");
            values.put("folder_type", Integer.valueOf(6));
            values.put("folder_kind", Integer.valueOf(2));
            resolver.insert(folders, values);
            id = newId;
        } catch(Exception exception) {
        }
        return id;
    }

    public static boolean isSyncableFolderType(int folderType) {
    	return FolderTypes.isContactKind(folderType);
    }

    /**
     * Returns false for folder types 3, 5 and 6 and true for any other type; for example 3 gives
     * false and 1 gives true.
     */
    public static boolean isNotSpecialFolder(int folderType) {
        boolean isSpecialFolder;
        switch(folderType) {
         case 3:
         case 5:
         case 6:
        	isSpecialFolder =  false;
        	break;
        default:
        	isSpecialFolder = true;
        	break;
        }
        return isSpecialFolder;
    }

    /**
     * True only for type 3, the type given to the Draft row, and type 6, the type given to the
     * Outbox row.
     */
    public static boolean isDraftOrOutbox(int folderType) {
        return folderType == 3 || folderType == 6;
    }

	/**
	 * Returns details for folders that are set to be auto-synced.
	 *
	 * @param dataColumns		-- Columns that describe a folder.
	 */
	public static ArrayList getAutoSyncRows(ContentResolver contentResolver, String[] dataColumns, boolean isPing) {
		// Stays empty, never null, when no kind is enabled or no folder qualifies.
		ArrayList<ContentValues> autoSyncRows = new ArrayList<ContentValues>();

        // Get a list of different types of folder that are enabled.
		Cursor cursorKinds = contentResolver.query(FolderKinds.folderKindsUri, new String[]{"folder_kind"}, "sync_status=1", null, null);
		if (cursorKinds != null) {
			try {
				if (cursorKinds.moveToFirst()) {
					do {
						int _folderKind = cursorKinds.getInt(0);
						Uri folderUri = ProviderUtils.getFolderUri(_folderKind);

						if(isPing){
						    // Ping escalates folders suspended for more than 60 minutes back to AUTO_SYNC.
						    Calendar _now = Calendar.getInstance();
						    _now.setTimeInMillis(System.currentTimeMillis());
						    // The cutoff is now minus 60 minutes in epoch milliseconds. For
						    // example, a folder suspended with an attempt_date 61 minutes ago is
						    // set back to 1, while one from 30 minutes ago stays at 2.
						    _now.add(Calendar.MINUTE, -60);

						    String _folderSuspendedState = "auto_sync=2 AND attempt_date<" + _now.getTimeInMillis() + " AND folder_kind=" + _folderKind;
						    ContentValues _cvUpdate = new ContentValues();
						    _cvUpdate.put("auto_sync", Integer.valueOf(1));
						    // The promotion runs before the query below, so promoted folders are
						    // already returned by this same call.
						    int _rowsChanged = contentResolver.update(folderUri, _cvUpdate, _folderSuspendedState, null);
						    if (_rowsChanged > 0) {
						    	EventLog.logInfo(contentResolver, EmailProvider.TAG, "Ping SUSPENDED folders resolved to AUTO_SYNC - count:" + _rowsChanged);
						    }
						}

						// Only worry about enabled & auto-sync folders...
						String whereClause = "auto_sync=1 AND folder_kind=" + _folderKind;
						Cursor cursor = contentResolver.query(folderUri, dataColumns, whereClause, null, null);
						if (cursor != null) {
							try {
								if (cursor.moveToFirst()) {
									do {
										ContentValues row = new ContentValues();
										for (String column : dataColumns) {
											// Every column is read as a string. Each name in
											// dataColumns must exist in the table, since
											// getColumnIndex returns -1 for an unknown column.
											row.put(column, cursor.getString(cursor.getColumnIndex(column)));
										}
										autoSyncRows.add(row);
									} while (cursor.moveToNext());
								}
							} finally {
								cursor.close();
							}
						}
					} while (cursorKinds.moveToNext());
				}
			} finally {
				cursorKinds.close();
			}
		}
		return autoSyncRows;
	}

    /**
     * Returns the folder_id values of syncable folders of one kind, or null (never an empty array)
     * when none match. Without ping, any auto_sync other than 0 counts, so suspended folders with
     * value 2 are included. With ping, value 2 counts only once attempt_date is more than 60
     * minutes old, and nothing is written back.
     */
    static String[] getFolderIds(ContentResolver resolver, int folderKind, boolean isPing)
    {
        String[] folderIds = null;

        // What Uri do we want?
        Uri uri = ProviderUtils.getFolderUri(folderKind);

        // Fails with an AssertionFailedError when the kind has no folder URI.
        Assert.assertNotNull(uri);

        // We want all folders syncable now, and gather them into an array
        Cursor cursor;
        if (isPing == false) {
            // This query does not account for suspended folders.
            cursor = resolver.query(uri, new String[]{"folder_id"}, "auto_sync<>0 AND folder_kind=" + folderKind , null, null);
        } else {
            // The query will filter suspended folders which will be used by ping.
            // Calculate date of now minus 60mins
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            now.add(Calendar.MINUTE, -60);
            long minus60 = now.getTimeInMillis();
            String folderSuspendedState = "(auto_sync=1 OR (auto_sync=2 AND attempt_date<" + minus60 +")) AND folder_kind="+ folderKind;
            cursor = resolver.query(uri, new String[]{"folder_id"}, folderSuspendedState, null, null);
        }

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    folderIds = new String[cursor.getCount()];
                    int index = 0;
                    do {
                        folderIds[(index++)] = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return folderIds;
    }

    /**
     * Uses the same selection as getFolderIds, but returns the numeric _id of each row instead of
     * folder_id; the result is again null when nothing matches.
     */
    public static long[] getFolderRowIds(ContentResolver resolver, int folderKind, boolean isPing) {
    	long[] folderIds = null;

    	// What Uri do we want?
    	Uri uri = ProviderUtils.getFolderUri(folderKind);
    	Assert.assertNotNull(uri);

    	// We want all folders syncable now, and gather them into an array
        Cursor cursor;
        if (isPing == false) {
            // This query does not account for suspended folders.
            cursor = resolver.query(uri, new String[]{"_id"}, "auto_sync<>0 AND folder_kind=" + folderKind , null, null);
        } else {
            // The query will filter suspended folders which will be used by ping.
            // Calculate date of now minus 60mins
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            now.add(Calendar.MINUTE, -60);
            long minus60 = now.getTimeInMillis();
            String folderSuspendedState = "(auto_sync=1 OR (auto_sync=2 AND attempt_date<" + minus60 +")) AND folder_kind="+ folderKind;
            cursor = resolver.query(uri, new String[]{"_id"}, folderSuspendedState, null, null);
        }
    	if (cursor != null) {
    		try {
    			if (cursor.moveToFirst()) {
    				folderIds = new long[cursor.getCount()];
    				int index = 0;
    				do {
    					folderIds[(index++)] = cursor.getLong(0);
    				} while (cursor.moveToNext());
    			}
    		} finally {
    			cursor.close();
    		}
    	}
    	return folderIds;
    }

    /**
     * Sums unread counts for the given folder row ids through the account database's sync store.
     * It returns 0 when the account is missing or the mailbox is not ready, so a 0 does not alone
     * mean nothing is unread.
     */
    public static int countSyncableItems(Context context, long[] folderIds)
    {
      int count = 0;
      try
      {
        FolderSyncStore handler = AccountProvider.getInstance(context).getDatabase().getSyncHelper();
        count = handler.sumUnreadCount(folderIds);
      }
      catch(AccountNotFoundException accountNotFoundException){
    	  
      }
      catch(MailboxNotReadyException mailboxException){
    	  
      }

      return count;
    }

    /**
     * Writes auto_sync for the one row whose _id is folderId; returns true when a row was updated
     * and false when the id matches nothing.
     */
    public static boolean setAutoSync(ContentResolver resolver, long folderId, int autoSync) {
    	ContentValues cv = new ContentValues();
    	cv.put("auto_sync", autoSync);
    	return resolver.update(ContentUris.withAppendedId(folders, folderId), cv, null, null) > 0;
    }
    
}
