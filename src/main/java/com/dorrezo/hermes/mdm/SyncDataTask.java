/*
 * Applies MDM sync settings. On a sync-change intent it reads the first sync_data row, packs it
 * into a bit mask, turns sync on or off per folder kind and then requests sync runs.
 * querySyncStatus builds the mask, applySyncStatus consumes it, and checkSyncChange calls them in
 * that order. A sync-delete intent is only logged, and both overrides return the boolean extra
 * itself, or false for a null intent.
 */
package com.dorrezo.hermes.mdm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderKinds;

public class SyncDataTask extends MdmChangeHandler
{
	final MdmIntentService service;

	public  SyncDataTask(MdmIntentService service, Context context, Intent intent)
	{
		super(service, context, intent);
		this.service = service;
	}

	//Sync Table Delete Event
	private boolean checkSyncDelete()
	{
		boolean result = false;
		if(intent != null)
		{
			result = intent.getBooleanExtra("sync_data_delete",false);
			if( result )
			{
				EventLog.logInfo(service, MdmIntentService.TAG, "Mdm Receive SyncDataDelete : " + result);
			}
		}
		
		return result; 
	}

	//Sync Information Table Change Event
	private boolean checkSyncChange()
	{
		boolean result = false;
		if(intent != null)
		{
			result = intent.getBooleanExtra("sync_data_change",false);
			if( result )
			{
				EventLog.logInfo(service, MdmIntentService.TAG, "Mdm Receive SyncDataChange : " + result);
				
				// The mask carries both the enable bits and the not-set bits, so kinds that MDM
				// left unset are skipped rather than turned off.
				int syncData = querySyncStatus();
				applySyncStatus(syncData);
			}
		}
		
		return result;
	}
	
	// Bits 0x1..0x10 enable sync of mail, calendar, contacts, tasks and notes;
	// bits 0x100..0x1000 mark the matching kind as not set by MDM.
	private void applySyncStatus(int syncData) {
		EventLog.logInfo(service, MdmIntentService.TAG, "syncDataStatus : 0x"+Integer.toHexString(syncData));
		
		// Example: mask 0x1C01 has 0x100 clear and 0x1 set, so mail (kind 2) is enabled. Calendar
		// has both bits clear and is disabled, while contacts, tasks and notes keep their not-set
		// bits and are left untouched.
		if( !MdmDataQuery.hasFlag(syncData, 256))
		{
		    FolderKinds.setSyncEnabled(context.getContentResolver(), 2, MdmDataQuery.hasFlag(syncData, 1));
		}
		
		if( !MdmDataQuery.hasFlag(syncData, 512))
		{
		    FolderKinds.setSyncEnabled(context.getContentResolver(), 4, MdmDataQuery.hasFlag(syncData, 2));
		}
		
		if( !MdmDataQuery.hasFlag(syncData, 1024))
		{
		    FolderKinds.setSyncEnabled(context.getContentResolver(), 3, MdmDataQuery.hasFlag(syncData, 4));
		}
		
		if( !MdmDataQuery.hasFlag(syncData, 2048))
		{
		    FolderKinds.setSyncEnabled(context.getContentResolver(), 5, MdmDataQuery.hasFlag(syncData, 8));
		}
		
		// Notes change only when MdmDataQuery.isEngineVersionSupported is true for this context.
		if( MdmDataQuery.isEngineVersionSupported(context) && !MdmDataQuery.hasFlag(syncData, 4096))
		{
	        FolderKinds.setSyncEnabled(context.getContentResolver(), 6, MdmDataQuery.hasFlag(syncData, 16));
		}
		
		// req serves only as a template. Each copy below gets its own FolderKind extra, and the
		// template itself is never sent.
		Intent req = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");

        // one request per kind: the service reads a single FolderKind
        context.startService(new Intent(req).putExtra("FolderKind", 2));
        context.startService(new Intent(req).putExtra("FolderKind", 4));
        context.startService(new Intent(req).putExtra("FolderKind", 5));
        context.startService(new Intent(req).putExtra("FolderKind", 6));
		
        EventLog.logInfo(service, MdmIntentService.TAG, "syncDataStatus : 0x"+Integer.toHexString(syncData) + "Sync Now Call...");
		
		//Sync Start
		Intent sync = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
		// This last request carries no FolderKind, only RunImmediately set to true.
		sync.putExtra("RunImmediately", true);
		
		service.startService(sync);
		
	}

	//MDM Status Table의 Sync Field를 조회한다
	private int querySyncStatus()
	{
		// Every kind starts as not set by MDM: 0x100|0x200|0x400|0x800|0x1000 = 0x1F00, with no
		// enable bits.
		int defaultValue = 256 | 512 | 1024 | 2048 | 4096;
		int quryValue = defaultValue;
		
		Cursor cursor = null;

		try
		{
			cursor = context.getContentResolver().query(SyncDataColumns.SYNC_CONTENT_URI, null, null, null, null);

			// Only the first row is read, and a null or empty cursor leaves the all-not-set
			// default.
			if (cursor != null && cursor.moveToFirst())
			{
				long String_id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
				
				//Mail Item Sync
				int mail_sync = cursor.getInt(cursor.getColumnIndexOrThrow("email_sync"));
				// Each column maps 1 to enable bit set and not-set bit cleared, and 0 to both bits
				// cleared. Any other value, such as the table default 2, keeps the not-set bit.
				if(mail_sync == 1)
				{
				    quryValue |= 1;
					quryValue = MdmDataQuery.clearFlag(quryValue, 256);
				}
				else if(mail_sync == 0)
				{
					quryValue = MdmDataQuery.clearFlag(quryValue, 256);
					quryValue = MdmDataQuery.clearFlag(quryValue, 1);
				}
				
				//Calendar Sync
				int calendar_sync = cursor.getInt(cursor.getColumnIndexOrThrow("calendar_sync"));
				if(calendar_sync == 1)
				{
					quryValue |= 2;
					quryValue = MdmDataQuery.clearFlag(quryValue, 512);
				}
				else if(calendar_sync == 0)
				{
					quryValue = MdmDataQuery.clearFlag(quryValue, 512);
					quryValue = MdmDataQuery.clearFlag(quryValue, 2);
				}
				
				//Contacts Sync
				int contacts_sync = cursor.getInt(cursor.getColumnIndexOrThrow("contacts_sync"));
				if(contacts_sync == 1)
				{
					quryValue |= 4;
					quryValue = MdmDataQuery.clearFlag(quryValue, 1024);
				}
				else if(contacts_sync == 0)
				{
					quryValue = MdmDataQuery.clearFlag(quryValue, 1024);
					quryValue = MdmDataQuery.clearFlag(quryValue, 4);
				}
				
				
				//Tasks Sync
				int tasks_sync = cursor.getInt(cursor.getColumnIndexOrThrow("tasks_sync"));
				if(tasks_sync == 1)
				{
					quryValue |= 8;
					quryValue = MdmDataQuery.clearFlag(quryValue, 2048);
				}
				else if(tasks_sync == 0)
				{
					quryValue = MdmDataQuery.clearFlag(quryValue, 2048);
					quryValue = MdmDataQuery.clearFlag(quryValue, 8);
				}

				
				//Notes Sync
				int notes_sync = cursor.getInt(cursor.getColumnIndexOrThrow("notes_sync"));
				if(notes_sync == 1)
				{
					quryValue |= 16;
					quryValue = MdmDataQuery.clearFlag(quryValue, 4096);
					
				}
				else if(notes_sync == 0)
				{
					quryValue = MdmDataQuery.clearFlag(quryValue, 4096);
					quryValue = MdmDataQuery.clearFlag(quryValue, 16);
				}
				
				// With email 1, calendar 0 and the other three at 2, the mask goes from 0x1F00 to
				// 0x1C01 (7169).
				EventLog.logInfo(service, MdmIntentService.TAG,
						"Syc Status : mail (" + mail_sync + ")" + 
						"calendar ("+calendar_sync+")" +
						"contacts ("+contacts_sync+")" + 
						"tasks ("+tasks_sync+")" +
						"notes ("+notes_sync+")" 
					);
			}
			else
			{
				quryValue = defaultValue;	//No sync data: no kind is set by MDM
			}
		}
		catch(Exception ex)
		{
			// On a query or column error the mask built so far is returned. Kinds read before the
			// failure keep their values, and the rest stay not set.
			Log.e(MdmIntentService.TAG, ex.getMessage());
		}
		finally
		{
			// Closing in finally releases the cursor on success and on error alike.
			if(cursor != null)	cursor.close();
		}
		
		return quryValue;
	}

	/* (non-Javadoc)
	 * @see com.dorrezo.hermes.mdm.MdmChangeHandler#processSyncDataDelete()
	 */
	@Override
	public boolean processSyncDataDelete()
	{
		return checkSyncDelete();
	}

	/* (non-Javadoc)
	 * @see com.dorrezo.hermes.mdm.MdmChangeHandler#processDataChange()
	 */
	@Override
	public boolean processDataChange()
	{
		return checkSyncChange();
	}
}
