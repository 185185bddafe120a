package com.dorrezo.hermes.ui.mail;

import android.widget.CompoundButton;

/**
 * The external reply options are enabled with "reply to external senders".
 */
class SendExternalCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final OutOfOfficeActivity activity;

	SendExternalCheckedListener(OutOfOfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setReplyOptionsEnabled(isChecked);
	}
}
