/*
 * Opens the SMimeSettings screen on a preference click, using the held MiscSettings as context,
 * and returns true to mark the click handled.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Intent;
import android.preference.Preference;

import com.dorrezo.hermes.smime.SMimeSettings;

class SMimeSettingsClickListener implements Preference.OnPreferenceClickListener {
	final MiscSettings settings;
	
	SMimeSettingsClickListener(MiscSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference arg0) {
		Intent intent = new Intent(settings, SMimeSettings.class);
		settings.startActivity(intent);
		return true;
	}			
};
