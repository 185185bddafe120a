package com.dorrezo.hermes.ui.mail;

import android.widget.CompoundButton;

/**
 * The time range pickers are enabled with "only during this time".
 */
class TimeBaseCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final OutOfOfficeActivity activity;

	TimeBaseCheckedListener(OutOfOfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setDateTimeEnabled(isChecked);
	}
}
