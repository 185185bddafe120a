package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * Backing out of the reader's "mail sync is disabled" dialog closes the reader.
 */
class SyncDialogCancelListener implements DialogInterface.OnCancelListener {
	final MailDetailViewActivity activity;

	SyncDialogCancelListener(MailDetailViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
