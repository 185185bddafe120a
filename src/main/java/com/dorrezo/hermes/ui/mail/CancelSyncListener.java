package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * Cancel of the reader's "mail sync is disabled" dialog closes the reader.
 */
class CancelSyncListener implements DialogInterface.OnClickListener {
	final MailDetailViewActivity activity;

	CancelSyncListener(MailDetailViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
