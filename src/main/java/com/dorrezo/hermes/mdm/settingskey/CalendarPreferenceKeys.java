/*
 * Lists calendar preference key names as one public string array, in the same form as the other
 * key lists in this package.
 */
package com.dorrezo.hermes.mdm.settingskey;

public class CalendarPreferenceKeys {
    public static final String[] calendarPreferenceKeys = {
            "preferences_hide_declined",
            "preferences_sync_limit",
            "preferences_time_gap_type",
            "preferences_start_day",
            "preferences_alerts_type",
            "preferences_alerts_ringtone",
            "preferences_alerts_vibrate",
            "preferences_default_reminder",
    };
}
