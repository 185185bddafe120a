package com.dorrezo.hermes.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Accesses Folder Kinds in the email provider: per-account sync status,
 * filter and truncation settings for each folder kind.
 */
public final class FolderKinds implements BaseColumns {

    /**
     * The content:// style URL for this table.
     */
    public static final Uri folderKindsUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/folder_kinds");

    /**
     * Access the values of a Folder Kind
     * @param cr
     * @param columns
     * @param accountId
     * @param folderKind
     * @return null if no kind is found
     */
    public static ContentValues queryFolderKind(ContentResolver cr, String[] columns, long accountId, int folderKind) {
		// Returns the first matching row with every column read as a string, or null when nothing
		// matches. columns must be non-null because it is iterated.
		Cursor cur = cr.query(folderKindsUri, columns, 
				"folder_kind" + "=" + folderKind + " AND " + "account_id" + "=" + accountId, 
				null, null);
		
		ContentValues values = null;
		try {
			if (cur != null && cur.moveToFirst()) {
				values = new ContentValues();
				for (String column: columns) {
					values.put(column, cur.getString(cur.getColumnIndex(column)));
				}
			}
		} finally {
			if (cur != null) cur.close();
		}

		return values;
    }

    /**
     * Access the values of an active account's Folder Kind
     * @param cr
     * @param columns
     * @param folderKind
     * @return null if no kind is found
     */
    public static ContentValues queryActiveFolderKind(ContentResolver cr, String[] columns, int folderKind) {
    	// With no active account the id is -1, so only rows with account_id -1 can match.
    	return queryFolderKind(cr, columns, Accounts.getActiveAccountId(cr), folderKind);
    }

	/**
	 * Throws when no row is updated, so a kind without a row for this account fails loudly rather
	 * than silently.
	 */
	private static void setSyncStatus(ContentResolver cr, long accountId, int folderKind, int status) {
		ContentValues values = new ContentValues();
		values.put("sync_status", status);
		int count = cr.update(folderKindsUri,
				values,
				"folder_kind" + "=" + folderKind + " AND " + "account_id" + "=" + accountId,
				null);
		
		// if can't update status, just throw
		if (!(count > 0)) {
			throw new IllegalStateException("failed to setSyncEnabled - accountId:" + accountId + ", folderKind:" + folderKind);
		}
	}

	/**
	 * set sync status to Sync Enabled / Sync Disabled
	 * @param cr
	 * @param folderKind
	 * @param enable
	 */
    public static void setSyncEnabled(ContentResolver cr, int folderKind, boolean enable) {
    	// Enabled is stored as 1 and disabled as 0; clearSyncStatus stores -1 for unset.
    	setSyncStatus(cr, Accounts.getActiveAccountId(cr), folderKind, enable ? 1 : 0);
    }

	/*
	 * clear sync status to Sync Unset
	 * @param cr
	 * @param folderKind
	 */
	public static void clearSyncStatus(ContentResolver cr, int folderKind) {
		setSyncStatus(cr, Accounts.getActiveAccountId(cr), folderKind, -1);
	}
    
    /**
     * Checks if the provided collection is currently set to be synced
     * @param cr
     * @param folderKind
     * @return true if the mailbox is set to sync
     */
    public static boolean isSyncEnabled(ContentResolver cr, int folderKind) {
    	Cursor cursor = cr.query(folderKindsUri,
    			new String[] {"sync_status"},
    			"folder_kind" + "=" + folderKind + " AND " + "account_id" + "=" + Accounts.getActiveAccountId(cr),
    			null, null);
    	try {
    		if (cursor != null && cursor.moveToFirst()) {
    			// Only 1 counts as enabled. A missing row reads as false here and also in
    			// isSyncUnset, so a missing row is neither enabled nor unset.
    			return cursor.getInt(0) == 1;
    		}
    	} finally {
    		if (cursor != null) cursor.close();
    	}
    	return false;
    }

    /*
     * Checks if the provided collection syncing status is unset
     * @param cr
     * @param folderKind
     * @return true if the mailbox is still unset for syncing
     */
	public static boolean isSyncUnset(ContentResolver cr, int folderKind) {
		Cursor cursor = cr.query(folderKindsUri,
				new String[] {"sync_status"},
				"folder_kind" + "=" + folderKind + " AND " + "account_id" + "=" + Accounts.getActiveAccountId(cr),
				null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0) == -1;
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return false;
	}
    
    /**
     * Sets the specific eas row filter
     * @param context
     * @param folderKind
     * @param filter
     */
    public static void setFilter(Context context, int folderKind, int filter) {
        Uri foldersUri = ProviderUtils.getFolderUri(folderKind);
        // Without a folders URI for this kind nothing is written, neither the kind row nor the
        // folders.
        if (foldersUri == null) {
            Log.w(TagHolder.TAG, "setFilter failed - foldersUri not exists:" + folderKind);
            return;
        }        
        // Update the folder kind
        ContentValues values = new ContentValues();
        values.put("filter", filter);
        ContentResolver cr = context.getContentResolver();
        // The kind row is scoped to the active account, while the folders update below matches on
        // folder_kind alone.
        cr.update(folderKindsUri, 
        		values, 
        		"folder_kind" + "=" + folderKind + " AND " +
        		"account_id" + "=" + Accounts.getActiveAccountId(cr), 
        		null);
        // Mark the corresponding folders' filter as dirty
        values.clear();
        // clear() drops filter, so only filter_dirty is written to the folders table.
        values.put("filter_dirty", 1);
        cr.update(foldersUri, 
        		values, 
        		"folder_kind" + "=" + folderKind,
        		null);
    }    
    
 
    /**
     * For a specific folder kind, query the kinds table to figure out the truncation setting
     * 
     * @param context
     * @param folderKind
     * @return the truncation mode, or -1 if no kind is found
     */    
	public static int getTruncation(Context context, int folderKind) {
		ContentValues values = queryActiveFolderKind(context.getContentResolver(), 
				new String[] {"truncation", "truncation_size"},
				folderKind);
		
		// -1 means no matching kind row for the active account.
		int truncation = -1;
		if (values != null)
			truncation = values.getAsInteger("truncation");
		
		return truncation;
	}

    /**
     * Sets the truncation and truncation size values for the corresponding 
     * folder kind.
     * @param context
     * @param folderKind The type of folder kind for body truncation.
     * @param truncation The truncation mode used to truncate the body size
     * for email syncing.
     */
    public static void setTruncation(Context context, int folderKind, int truncation) {
        Uri foldersUri = ProviderUtils.getFolderUri(folderKind);
        // The folders URI only gates this update; when there is none, nothing is written.
        if (foldersUri == null) {
            Log.w(TagHolder.TAG, "setTruncation failed - foldersUri not exists:" + folderKind);
            return;
        }
        // Update the folder kind
        ContentValues values = new ContentValues();
        values.put("truncation", truncation);
        
		// Modes 0 to 8 map to fixed sizes; for example, mode 4 stores 5120. Any other mode stores
		// -1.
		switch (truncation) {
		case 0:
			values.put("truncation_size", 0);
			break;			
		case 1:
			values.put("truncation_size", 512);
			break;
		case 2:
			values.put("truncation_size", 1024);
			break;
		case 3:
			values.put("truncation_size", 2048);
			break;
		case 4:
			values.put("truncation_size", 5120);
			break;
		case 5:
			values.put("truncation_size", 10240);
			break;
		case 6:
			values.put("truncation_size", 20480);
			break;
		case 7:
			values.put("truncation_size", 51200);
			break;
		case 8:
			values.put("truncation_size", 102400);
			break;
		default:
			values.put("truncation_size", -1);
			break;
		}
        
        ContentResolver cr = context.getContentResolver();
        // Provider exceptions are rethrown so callers learn the update did not happen.
        try {
	        cr.update(folderKindsUri, 
	        		values, 
	        		"folder_kind" + "=" + folderKind + " AND " +
	        		"account_id" + "=" + Accounts.getActiveAccountId(cr), 
	        		null);        	
        } catch (Exception e) {
        	Log.w(TagHolder.TAG, "setTruncation failed - folderKind:" + folderKind, e);
        	throw new IllegalStateException("failed to setTruncation - folderKind:" + folderKind, e);
        }
    }
}
