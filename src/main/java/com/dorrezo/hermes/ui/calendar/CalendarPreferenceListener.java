/*
 * Passes a new default-view value, as a string, to the preference activity's applyDefaultView.
 */
package com.dorrezo.hermes.ui.calendar;

import android.preference.Preference;

class CalendarPreferenceListener implements Preference.OnPreferenceChangeListener {
    final CalendarPreferenceActivity activity;

    CalendarPreferenceListener(CalendarPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        String defaultView = newValue.toString();
        activity.applyDefaultView(defaultView);
        // Returning true lets the preference store the new value.
        return true;
    }
}
