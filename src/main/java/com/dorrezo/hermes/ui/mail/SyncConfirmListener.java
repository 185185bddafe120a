/*
 * Handles confirmation of the sync prompt: enables sync for folder kind 2, starts the SYNC_ITEMS
 * service for that kind, then refreshes the Composer state and shows sync progress.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorrezo.hermes.util.FolderKinds;

class SyncConfirmListener implements DialogInterface.OnClickListener {
	final Composer composer;
	
	SyncConfirmListener(Composer composer) {
		this.composer = composer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The pending folder is reset to -1, and syncPending is cleared last, after the service
		// request and progress display.
		composer.pendingSyncFolder = -1;
		FolderKinds.setSyncEnabled(composer.getContentResolver(), 2, true);
		// The intent is sent by its action string, so a service must be registered to receive it;
		// the FolderKind extra must match the kind enabled above.
		Intent intent = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
		intent.putExtra("FolderKind", 2);
		composer.startService(intent);
		composer.refreshState();
		composer.showSyncProgress();
		composer.syncPending = false;
	}

}
