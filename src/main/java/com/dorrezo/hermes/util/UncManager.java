/*
 * Records file downloads for mail items in the email provider's unc_manager table. insertDownload
 * creates a row with download status 1 and returns its id. updateServerInfo and
 * updateDownloadStatus later change that row by _ID, writing optional fields only when they are
 * non-empty or positive. clearAll deletes every row and removes two stored credential preferences.
 */
package com.dorrezo.hermes.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;

public final class UncManager implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri uncManagerUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/unc_manager");
    
    public static long insertDownload(Context context, long mailId, String fileName, String displayName) {
    	ContentResolver cr = context.getContentResolver();
    	// Returns -1 without inserting when no resolver is available. The method also returns -1
    	// when insert yields no URI.
    	if (cr == null)
    		return -1;
    	
    	ContentValues values = new ContentValues();
    	values.put("unc_mail_item_id", mailId);
    	values.put("unc_displayname", displayName);
    	values.put("unc_origianl_path", fileName);
    	values.put("unc_download_status", 1);
    	Uri uri = (cr.insert(uncManagerUri, values));
    	
    	if (uri != null) {
    		// parseId reads the last path segment, so a returned URI ending in /42 gives 42.
    		return ContentUris.parseId(uri);
    	}

    	return -1;
    }
    
    public static void updateServerInfo(Context context, long id, int isFolder, String contentType,
    		long fileSize, String createTime, String modifyTime) {
    	ContentResolver cr = context.getContentResolver();
    	if (cr == null)
    		return;
    	
    	ContentValues values = new ContentValues();
    	values.put("unc_is_folder", isFolder);
    	if (!TextUtils.isEmpty(contentType))
    		values.put("unc_content_type", contentType);
    	// A size of zero or less is not written, so any size already stored in the row is kept.
    	if (fileSize > 0)
    		values.put("unc_file_size", fileSize);
    	if (!TextUtils.isEmpty(createTime))
    		values.put("unc_server_create_time", createTime);
    	if (!TextUtils.isEmpty(modifyTime))
    		values.put("unc_server_modify_time", modifyTime);
    	
    	// If no row has this _ID, the update changes nothing and reports nothing back.
    	cr.update(uncManagerUri, values, BaseColumns._ID + "=" + id, null);
    }
    
    public static void updateDownloadStatus(Context context, long id, String localPath, String displayName,
    		long fileSize, int downloadStatus, int faileCode) {
    	ContentResolver cr = context.getContentResolver();
    	if (cr == null)
    		return;
    	
    	ContentValues values = new ContentValues();
    	if (!TextUtils.isEmpty(displayName))
    		values.put("unc_displayname", displayName);
    	if (!TextUtils.isEmpty(localPath))
    		values.put("unc_local_path", localPath);
    	if (fileSize > 0)
    		values.put("unc_file_size", fileSize);
    	// Status 2 also stamps unc_local_time with the current epoch milliseconds.
    	if (downloadStatus == 2)
    		values.put("unc_local_time", System.currentTimeMillis());
    	values.put("unc_download_status", downloadStatus);
    	// The fail code is stored only when the status is 3; for any other status it is ignored.
    	if(downloadStatus == 3)
    	    values.put("unc_download_fail_code", faileCode);
    	
    	cr.update(uncManagerUri, values, BaseColumns._ID + "=" + id, null);
    }

    /**
     * Deletes all UNC items and clears the stored UNC credentials.
     * @param context
     */
    public static void clearAll(Context context) {
        // Delete UNC items
        ContentResolver cr = context.getContentResolver();
    	// A null selection deletes every row in the table.
    	if (cr != null)
    	    cr.delete(UncManager.uncManagerUri, null, null);
    	// Clear UNC credentials from preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);        
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("pref_unc_user_id");
        editor.remove("pref_unc_user_password");
        // commit writes synchronously and blocks until the preferences are saved.
        editor.commit();
    }
}
