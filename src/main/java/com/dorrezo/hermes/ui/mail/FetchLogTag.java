package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorrezo.hermes.util.FolderKinds;

/**
 * OK of the "mail sync is disabled" dialog: mail sync is enabled and the mail folders are synced.
 */
class FetchLogTag implements DialogInterface.OnClickListener {
	final MainView view;

	FetchLogTag(MainView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FolderKinds.setSyncEnabled(view.getContentResolver(), 2, true);
		Intent intent = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
		intent.putExtra("FolderKind", 2);
		view.startService(intent);
	}
}
