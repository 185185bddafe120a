/*
 * Looks up the activated account in the email provider's accounts table, either as its row id or
 * as a map of chosen columns read as strings. Both lookups filter on activated=1, read only the
 * first matching row and close the cursor in a finally block.
 */
package com.dorrezo.hermes.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses Accounts in the email provider.
 */
public class Accounts implements BaseColumns {

    public static final Uri accountsUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/accounts");
    
    /**
     * Depends on getActiveAccountId returning -1 as its sentinel when no account is activated.
     */
    public static boolean hasActiveAccount(ContentResolver cr) {
    	return getActiveAccountId(cr) != -1;
    }
    
    /**
     * Returns the id of the first activated account or -1 if no account is
     * activated.
     */
    public static long getActiveAccountId(ContentResolver cr) {
        try {
            Cursor cursor = cr.query(accountsUri, 
                    new String[] {Accounts._ID},
                    "activated" + "=1", null, null);
            try {
	            if (cursor != null && cursor.moveToFirst()) {
	                // Index 0 is _ID because it is the only column in the projection.
	                return cursor.getLong(0);
	            }
			} finally {
				if (cursor != null) cursor.close();
			}
        } catch (IllegalStateException ise) {
            // treated as no active account
        }
        // Reached when the cursor is null, no row matched, or the query threw
        // IllegalStateException.
        return -1;
    }
    
    public static ContentValues getActiveAccountValues(ContentResolver cr, String[] columns) {
    	Cursor cursor = cr.query(accountsUri, 
                columns,
                "activated" + "=1", null, null);
    	ContentValues values = null;
    	try {
	    	if (cursor != null && cursor.moveToFirst()) {
	    		values = new ContentValues();
	    		for (String column: columns) {
	    			// Every value is read and stored as a string, whatever the column's type in
	    			// the provider.
	    			values.put(column, cursor.getString(cursor.getColumnIndex(column)));
	    		}
	    	}
    	} finally {
    		if (cursor != null) cursor.close();
    	}
    	// Null when the cursor is null or no row has activated=1.
    	return values;
    }
}
