/*
 * Maps folder sync broadcasts onto an activity. A start broadcast shows the progress indicator,
 * and a failure or completion hides it. A folder-change broadcast reloads the folders only when
 * its added, updated and deleted counts sum to more than zero.
 */
package com.dorrezo.hermes.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FolderSyncReceiver extends BroadcastReceiver {

	final FolderRefreshListActivity activity;
	
	FolderSyncReceiver(FolderRefreshListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action.equals("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_STARTED")) {
			activity.setProgressIndicator(true);
		}
		else if (action.equals("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_FAILED") || action.equals("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_DONE")) {
			activity.setProgressIndicator(false);
		}
		else if ("com.dorrezo.hermes.intent.action.FOLDER_CHANGES_OCCURRED".equals(action)) {
			// A missing count defaults to 0, so a change broadcast that carries none of the counts
			// reloads nothing.
			int added = intent.getIntExtra("nAddedFolders", 0);
			int updated = intent.getIntExtra("nUpdatedFolders", 0);
			int deleted = intent.getIntExtra("nDeletedFolders", 0);
			
			if ((added + updated + deleted) > 0) {
				activity.loadFolders();
			}
		}
	}

}
