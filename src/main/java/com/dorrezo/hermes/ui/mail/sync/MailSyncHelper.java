package com.dorrezo.hermes.ui.mail.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.SearchJob;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.util.FolderUris;
import com.dorrezo.hermes.util.Messages;
import com.dorrezo.hermes.util.ProviderUtils;

public class MailSyncHelper 
{
	private static final String LOG_TAG = MailSyncHelper.class.getSimpleName();
	
	public static final String[] MESSAGE_COLUMNS = {"_id", "folder_type", "display_from", "display_to", "to_message",
			"from_message", "cc", "bcc", "subject", "body_truncated", "body_type", "date_received", "read",
			"importance", "info_bits", "sync_dirty", "message_type", "flag_status", "folder_rowid", "mime_size",
			"categories_index", "reply_action"};
	
	/**
	 * Set when the account's protocol version is at least MIN_SYNC_VERSION
	 */
	private boolean syncEnabled;
	/**
	 * Set when the account's protocol version is below MIN_SYNC_VERSION
	 */
	private boolean syncPaused;
	
	public MailSyncHelper(AccountProvider account)
	{
		ProtocolVersion version = account.getProtocolVersion();
		syncEnabled = version.compareTo(ProtocolVersion.MIN_SYNC_VERSION) >= 0;
		syncPaused = version.compareTo(ProtocolVersion.MIN_SYNC_VERSION) < 0;
	}
	
	/* Folder types 3, 6 and 4 are never synced.
	 */
	public boolean shouldSyncType(int folderType)
	{
		return syncEnabled && 
		    3 != folderType &&
		    6 != folderType &&
		    4 != folderType;
	}
	
	/**
	 * Convenience method to get all the syncable (automatically) folders
	 * @param context
	 * @return
	 */
	public static String getAllSyncFolderIds(Context context)
	{
		long[] folders = MailSyncHelper.getAllSyncFolders(context);
		String flids;
		if (folders == null)
		{
			flids = null;
		}
		else
		{
			flids = new String();
			for (int i = 0; i < folders.length; i++)
			{
				flids = flids.concat(Long.toString(folders[i]));				
				if (i != folders.length-1)
				{
					flids = flids.concat(",");
				}
			}
		}
		
		return flids;
	}

	/**
	 * Returns the localized display folder name for the given id
	 * @param context
	 * @param folderId the folder id
	 * @return the display name
	 */
	public static String getFolderName(Context context, long folderId)
	{
		if (folderId != -100L)
		{
			Cursor cursor = context.getContentResolver().query(
					FolderUris.folders,
					new String[] {
						"display_name",
					},
					"_id=" + folderId,
					null,
					null);
			
			String displayName = null;
			if (cursor != null)
			{
				try
				{
					if (cursor.moveToFirst())
					{
						displayName = cursor.getString(0);
					}
				}
				finally
				{
					cursor.close();
				}
			}	
			
			return displayName;
		}
		else
		{
			return context.getResources().getString(R.string.all_mail_box);
		}
	}
	
	/**
	 * Get all the folders that the user can synchronize
	 * with the server
	 * @return a list containing the ids of the folders
	 */
	public static long[] getAllSyncFolders(Context context)
	{
		long[] ids = null;
		
		Cursor cursor = context.getContentResolver().query(
				FolderUris.folders,
				new String[] {
						"_id",
				},
				"auto_sync=1 AND folder_kind=2",
				null,
				null);
		
		if (cursor != null)
		{
			try
			{
				ids = new long[cursor.getCount()];
				int i = 0;
				if (cursor.moveToFirst())
				{
					do
					{
						ids[i] = cursor.getLong(0);				
						i++;						
						
					} while(cursor.moveToNext());
				}
			}
			finally
			{
				cursor.close();
			}
		}
		
		if (ids == null)
		{
			/* the query returned no cursor
			 */
			Log.w(LOG_TAG, "getAllSyncFolders() returns null");
		}
		
		return ids;
	}
	
	public static String getReplyAddress(Context context, long messageId)
	{
        String address = null;
		
		if (messageId > 0)
		{
	        Uri uri =
	            ContentUris.withAppendedId(Messages.messagesUri, messageId);
	        
	        Cursor cursor = context.getContentResolver().query(uri,
	            new String[] {
	            	"from_message",        	
	            	"reply_to",
	            },
	            null,
	            null,
	            null);
	        
	        if (cursor != null)
	        {
	            try
	            {
	                if (cursor.moveToFirst())
	                {
	    		        int j = cursor.getColumnIndexOrThrow("reply_to");
	    		        address = cursor.getString(j);
	    		        
	    		        if (address == null || address.length() <= 0)
	    		        {
	    		        	int i = cursor.getColumnIndexOrThrow("from_message");
		    		        address = cursor.getString(i);	    		        
		    		        
	    		        }
	                }
	            }
	            finally
	            {
	                cursor.close();
	            }
	        }
		}
        
        return address;
	}
	
	/**
	 * Returns the row id of the search folder, creating it if needed.
	 * @param context
	 * @return
	 */
	public static long getDefaultFolderId(Context context)
	{
	    return SearchJob.findOrCreateSearchFolder(context.getContentResolver());
	}
	
	/**
	 * Get the current flag status for the indicated message
	 * @param context
	 * @param messageId
	 * @return
	 */
	public static int getFlagStatus(Context context, long messageId)
	{
		Cursor messageCursor = context.getContentResolver().query(
				Messages.messagesUri,
				new String[] { "flag_status" },
				"_id=" + messageId,
				null,
				null);
		int flagStatus = 0;
		if (messageCursor != null)
		{
			try
			{
				if (messageCursor.moveToFirst())
				{
					flagStatus = messageCursor.getInt(0);
				}
			}
			finally
			{
				messageCursor.close();
			}
		}		
		return flagStatus;
	}
	
	/**
	 * Utility method that will update the progress bar displayed to the
	 * user in case the current activity is of the Activity class.
	 * @param activity The current activity
	 */
	public static void updateProgressBar(Activity activity)
	{
		boolean hasItems = ProviderUtils.hasPendingCommands(
				activity.getContentResolver(),
				2);
		activity.setProgressBarIndeterminateVisibility(hasItems);
	}
	
	/**
	 * Helper method, enable automatic sync operations for the 
	 * indicated folder
	 * @param context
	 * @param folderId
	 */
	public static void enableFolderSync(Context context, long folderId, boolean synch)
	{
		SyncControllerService.setItemsReadState(
				context,
				new long[]{folderId},
				synch);
	}
	
	/**
	 * Helper method, disable sync operations for the 
	 * indicated folder
	 * @param context
	 * @param folderId
	 */
	public static void disableFolderSync(Context context, long folderId, boolean synch)
	{
		SyncControllerService.setItemsUnreadState(
				context,
				new long[]{folderId},
				synch);
	}

	/**
	 * Helper method, request an immediate sync of the items in the given
	 * folder
	 * @param context
	 * @param folderId
	 */
	public static void requestFolderSync(Context context, long folderId, boolean synch)
	{
		SyncControllerService.markItemsRead(
				context,
				new long[]{folderId},
				synch);
	}

	/**
	 * Helper method, tries to cancel an ongoing sync 
	 * operation of the items in the given folder.
	 * @param context
	 * @param folderId
	 */
	public static void cancelFolderSync(Context context, long folderId, boolean synch)
	{
		SyncControllerService.markItemsUnread(
				context,
				new long[]{folderId},
				synch);
	}
	
	/**
	 * Delete the indicated messages
	 * @param context
	 * @param where
	 * @param selectionArgs
	 */
	public static boolean deleteMessages(Context context, String where, String[] selectionArgs)
	{
		ContentResolver resolver = context.getContentResolver();
		int deleted = resolver.delete(Messages.messagesUri, where, selectionArgs);
		return deleted > 0;
	}
	
	/**
	 * Sync the given items to the destination folder
	 * @param context
	 * @param moveRowIds
	 * @param destFolderId the destination folder
	 */
	public static void syncItemsInFolder(Context context, long[] moveRowIds, long destFolderId)
	{
		SyncControllerService.syncItemsToFolder(context, moveRowIds, destFolderId);
	}
	
	/**
	 * Request that the indicated item should be synced at once.
	 * 
	 * @param context
	 * @param itemRowId
	 */
	public static void requestItemSync(Context context, long itemRowId)
	{
		if (itemRowId != Long.MIN_VALUE)
		{
			SyncControllerService.startBackgroundTask(context, itemRowId);
		}
	}
	
	public static void deleteMessagesForActivity(Activity activity, String where, String[] selectionArgs)
	{
		ContentResolver resolver = activity.getContentResolver();
		resolver.delete(Messages.serverMessagesUri, where, selectionArgs);
	}

    /**
     * Returns true if the account's protocol version is below MIN_SYNC_VERSION.
     * @return
     */
    public boolean isEnabled()
    {
    	return this.syncPaused;
    }
    
}
