/*
 * Turns MDM delete pushes into a staged shutdown of local data. The base class's processAll calls
 * processSyncDataDelete, which only reads and logs the "sync_data_delete" extra, and then
 * processDataChange. When "delete_data_change" is set, processDataChange reads the provider's
 * delete row into a bitmask and runs the steps in order: disable sync for each flagged kind,
 * request syncs, stop the engine, then pass the mask to the delete-data service. A mask of 0 skips
 * every step.
 */
package com.dorrezo.hermes.mdm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderKinds;

public class DeleteDataHandler extends MdmChangeHandler {

	public DeleteDataHandler(final MdmIntentService mdmIntentService, Context context, Intent
			intent) {
		super(mdmIntentService, context, intent);
	}

	/**
	 * Returns false when the intent is null or the extra is absent. It only logs and starts no
	 * deletion.
	 */
	private boolean isSyncDataDeleteRequested() {
		boolean result = false;

		if (intent != null) {
			result = intent.getBooleanExtra("sync_data_delete", false);
			if (result) {
				EventLog.logInfo(mdmService, MdmIntentService.TAG, "Mdm Receive DeleteDataDelete : " + result);
			}
		}

		return result;
	}

	/**
	 * This is not a pure check. When the extra is true, it queries the flags and runs the whole
	 * delete sequence before it returns.
	 */
	private boolean isDeleteDataChangeRequested() {
		boolean result = false;

		if (intent != null) {
			result = intent.getBooleanExtra("delete_data_change", false);
			if (result) {
				EventLog.logInfo(mdmService, MdmIntentService.TAG, "Mdm Receive DeleteDataChange : " + result);

				int status = queryDeleteFlags();
				runDeleteSteps(status);
			}
		}

		return result;
	}

	/**
	 * Bits map to kind arguments as 1→2, 2→4, 4→3, 8→5 and 16→6. For example, status 0x5 disables
	 * kinds 2 and 3. With status 0 nothing is sent, not even the sync requests or the engine stop.
	 */
	private void runDeleteSteps(int status) {
		EventLog.logInfo(mdmService, MdmIntentService.TAG, "syncDataStatus : 0x" + Integer.toHexString(status));
		if (status != 0) {
			EventLog.logInfo(mdmService, MdmIntentService.TAG, "Mdm Delete push [step 1 : sync disable]");
			// Disable sync for each data kind flagged for deletion
			if (MdmDataQuery.hasFlag(status, 1)) {
				FolderKinds.setSyncEnabled(context.getContentResolver(), 2, false);
			}
			if (MdmDataQuery.hasFlag(status, 2)) {
				FolderKinds.setSyncEnabled(context.getContentResolver(), 4, false);
			}
			if (MdmDataQuery.hasFlag(status, 4)) {
				FolderKinds.setSyncEnabled(context.getContentResolver(), 3, false);
			}
			if (MdmDataQuery.hasFlag(status, 8)) {
				FolderKinds.setSyncEnabled(context.getContentResolver(), 5, false);
			}
			// Bit 16 only disables sync when the engine's protocol version is new enough. It still
			// stays set in the mask handed on in step 3.
			if (MdmDataQuery.isEngineVersionSupported(context)) {
				if (MdmDataQuery.hasFlag(status, 16)) {
					FolderKinds.setSyncEnabled(context.getContentResolver(), 6, false);
				}
			}

			// Request a sync
			Intent syncItems = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
			// one request per kind: the service reads a single FolderKind
			context.startService(new Intent(syncItems).putExtra("FolderKind", 2));
			// These sync requests go out for every nonzero status, whichever bits are set.
			context.startService(new Intent(syncItems).putExtra("FolderKind", 4));
			context.startService(new Intent(syncItems).putExtra("FolderKind", 5));
			context.startService(new Intent(syncItems).putExtra("FolderKind", 6));

			// Stop the sync engine
			EventLog.logInfo(mdmService, MdmIntentService.TAG, "Mdm Delete push [step 2 : engine stop]");
			// startService only queues the request, so steps 2 and 3 are ordered only by when
			// their intents are sent.
			stopSyncEngine();

			// Hand the delete status to the delete-data service
			EventLog.logInfo(mdmService, MdmIntentService.TAG, "Mdm Delete push [step 3 : delete data]");
			broadcastDeleteStatus(status);
		}
	}

	/**
	 * The mask is passed on unchanged, so any bit the receiver checks is the same bit that was
	 * read from the provider.
	 */
	private void broadcastDeleteStatus(int status) {
		Intent intent = new Intent("com.dorrezo.hermes.intent.action.MDM_DELETE_DATA");
		intent.putExtra("MdmDeleteStatus", status);
		context.startService(intent);
	}

	/**
	 * Only the first row is read. Each column equal to 1 sets its bit, and any other value leaves
	 * it clear. For example, email=1 and contacts=1 give 0x1|0x4 = 0x5. A null cursor or an empty
	 * table yields 0.
	 */
	private int queryDeleteFlags() {
		Cursor cursor = null;
		int deleteStatus = 0;
		try {
			cursor = context.getContentResolver().query(DeleteDataColumns.DELETE_CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					deleteStatus = 0;
					deleteStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("email_data_delete")) == 1 ? deleteStatus | 1
							: deleteStatus;
					deleteStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("calendar_data_delete")) == 1 ? deleteStatus | 2
							: deleteStatus;
					deleteStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("contacts_data_delete")) == 1 ? deleteStatus | 4
							: deleteStatus;
					if (cursor.getInt(cursor.getColumnIndexOrThrow("tasks_data_delete")) == 1) {
						deleteStatus |= 8;
						Log.d(MdmIntentService.TAG, "Mdm delete data tasks enable");
					}
					deleteStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("notes_data_delete")) == 1 ? deleteStatus | 0x10
							: deleteStatus;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing column thrown by getColumnIndexOrThrow, drops a
			// partly built mask. The returned 0 then makes runDeleteSteps do nothing.
			deleteStatus = 0;
			Log.e(MdmIntentService.TAG, e.getMessage());
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return deleteStatus;
	}

	private void stopSyncEngine() {

		Intent intent = new Intent("com.dorrezo.hermes.intent.action.STOP_SYNC_ENGINE");
		context.startService(intent);
	}

	@Override
	public boolean processSyncDataDelete() {
		return isSyncDataDeleteRequested();
	}

	@Override
	public boolean processDataChange() {
		return isDeleteDataChangeRequested();
	}
}
