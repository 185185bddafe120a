/*
 * Lists task preference key names for sorting and for the alert type, ringtone and vibrate
 * settings.
 */
package com.dorrezo.hermes.mdm.settingskey;

public class TaskPreferenceKeys {
    public static final String[] taskPreferenceKeys = {
            "preference_tasks_sort",
            "tasks_preferences_alerts_type",
            "tasks_preferences_alerts_ringtone",
            "tasks_preferences_alerts_vibrate",
    };
}
