package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * Backing out of the out-of-office progress dialog cancels the running request.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final OutOfOfficeActivity activity;

	ProgressCancelListener(OutOfOfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.syncController != null) {
			activity.syncController.cancel();
		}
		if (activity.oofHelper != null) {
			activity.oofHelper.cancel();
		}
		activity.showCancelProgress();
	}
}
