/*
 * Checks the box itself on change, then schedules message 0 for enabled or 1 for disabled on the
 * settings handler after 500 ms.
 */
package com.dorrezo.hermes.ui.mail;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class SettingsCheckBoxChangeListener implements Preference.OnPreferenceChangeListener {
	final MiscSettings settings;
	
	SettingsCheckBoxChangeListener(MiscSettings a) {
		settings = a;
	}
	
	@Override
	public boolean onPreferenceChange(Preference p, Object newValue) {
		CheckBoxPreference pref = (CheckBoxPreference)p;
		boolean enabled = ((Boolean)newValue).booleanValue();
		
		pref.setChecked(enabled);
		
		// Both pending messages are removed first, so rapid toggles within 500 ms leave only the
		// last state queued; e.g. on, off, on sends a single 0.
		if (settings.handler.hasMessages(0)) {
			settings.handler.removeMessages(0);
		}
		if (settings.handler.hasMessages(1)) {
			settings.handler.removeMessages(1);
		}
		if (enabled) {
			settings.handler.sendEmptyMessageDelayed(0, 500);
		} else {
			settings.handler.sendEmptyMessageDelayed(1, 500);
		}		
		return true;
	}
};
