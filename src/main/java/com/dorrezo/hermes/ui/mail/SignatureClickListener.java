package com.dorrezo.hermes.ui.mail;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the signature editor from the sending settings.
 */
class SignatureClickListener implements Preference.OnPreferenceClickListener {
	final SendingSettings settings;

	SignatureClickListener(SendingSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		settings.startActivity(new Intent(settings, Signature.class));
		return true;
	}
}
