package com.dorrezo.hermes.ui.mail;

import android.preference.Preference;

/**
 * A new date limitation is stored (and a sync requested) as soon as it is picked.
 */
class DateLimitationChangeListener implements Preference.OnPreferenceChangeListener {
	final ReceivingSettings settings;

	DateLimitationChangeListener(ReceivingSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		settings.onDateLimitationChanged(newValue.toString());
		return true;
	}
}
