/*
 * Refreshes the task list's sync status when a sync-items broadcast reports started, failed or
 * done; other actions are ignored. It holds the list activity directly, so it acts on the instance
 * that created it.
 */
package com.dorrezo.hermes.ui.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncStatusReceiver extends BroadcastReceiver {

	final TasksListActivity activity;

	SyncStatusReceiver(TasksListActivity tasksListActivity) {
		activity = tasksListActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED")
				|| action.equals("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED")
				|| action.equals("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE")) {
			activity.updateSyncStatus();
		}
	}
}
