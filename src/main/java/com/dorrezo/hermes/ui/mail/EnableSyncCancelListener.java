package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * Backing out of the "mail sync is disabled" dialog closes the mail screen.
 */
class EnableSyncCancelListener implements DialogInterface.OnCancelListener {
	final MainView view;

	EnableSyncCancelListener(MainView view) {
		this.view = view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		view.finish();
	}
}
