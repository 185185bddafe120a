package com.dorrezo.hermes.ui.mail;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the out-of-office screen from the sending settings.
 */
class OutOfOfficeClickListener implements Preference.OnPreferenceClickListener {
	final SendingSettings settings;

	OutOfOfficeClickListener(SendingSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		settings.startActivity(new Intent(settings, OutOfOfficeActivity.class));
		return true;
	}
}
