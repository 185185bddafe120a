package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * Cancel of the "mail sync is disabled" dialog: the mail screen closes without enabling sync.
 */
class EnableSyncNegativeListener implements DialogInterface.OnClickListener {
	final MainView view;

	EnableSyncNegativeListener(MainView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		view.finish();
	}
}
