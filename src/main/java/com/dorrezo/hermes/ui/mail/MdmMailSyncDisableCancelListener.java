package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * Cancelling the "MDM disabled mail sync" dialog closes the mail screen.
 */
class MdmMailSyncDisableCancelListener implements DialogInterface.OnCancelListener {
	final MainView view;

	MdmMailSyncDisableCancelListener(MainView view) {
		this.view = view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		view.finish();
	}
}
