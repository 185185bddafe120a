package com.dorrezo.hermes.ui.tasks;

import android.os.Bundle;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockPreferenceActivity;

/**
 * Tasks settings: the list's sort order (preference_tasks_sort) and how reminders alert
 * (tasks_preferences_alerts_type, _ringtone, _vibrate; read by TasksAlertService).
 */
public class TasksSettingActivity extends LockPreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.tasks_preferences);
	}
}
