package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * Cancel of the out-of-office progress dialog: the running request is cancelled.
 */
class ProgressButtonClickListener implements DialogInterface.OnClickListener {
	final OutOfOfficeActivity activity;

	ProgressButtonClickListener(OutOfOfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.syncController != null) {
			activity.syncController.cancel();
		}
		if (activity.oofHelper != null) {
			activity.oofHelper.cancel();
		}
		activity.showCancelProgress();
	}
}
