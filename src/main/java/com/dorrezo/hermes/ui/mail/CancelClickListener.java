package com.dorrezo.hermes.ui.mail;

import android.view.View;

/**
 * Leaves the out-of-office screen without saving.
 */
class CancelClickListener implements View.OnClickListener {
	final OutOfOfficeActivity activity;

	CancelClickListener(OutOfOfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
