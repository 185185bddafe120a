package com.dorrezo.hermes.ui.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockPreferenceActivity;
import com.dorrezo.hermes.util.FolderKinds;

/**
 * Calendar settings: the view the calendar opens with, the first day of the week, declined
 * events, how far back events are synchronized, the default reminder and how reminders alert.
 * The keys are those of mdm/settingskey/CalendarPreferenceKeys plus preferences_default_view.
 */
public class CalendarPreferenceActivity extends LockPreferenceActivity implements Preference.OnPreferenceChangeListener {

	private ListPreference defaultView;

	/**
	 * The calendar folder the views show (preference_current_calendar_folder, set by
	 * SelectCalendarsActivity); -1 shows every calendar.
	 */
	public static long getEasCalendarRow(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("preference_current_calendar_folder", -1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.calendar_preferences);

		defaultView = (ListPreference) findPreference(LaunchActivity.DEFAULT_VIEW_KEY);
		if (defaultView.getValue() == null) {
			defaultView.setValue(MonthActivity.class.getName());
		}
		defaultView.setOnPreferenceChangeListener(new CalendarPreferenceListener(this));
		applyDefaultView(defaultView.getValue());

		// The sync range is the calendar folder kind's filter; the list shows its current value.
		ListPreference syncLimit = (ListPreference) findPreference("preferences_sync_limit");
		ContentValues kind = FolderKinds.queryActiveFolderKind(getContentResolver(), new String[] { "filter" }, 4);
		if (kind != null && kind.getAsInteger("filter") != null) {
			syncLimit.setValue(String.valueOf(kind.getAsInteger("filter")));
		}
		syncLimit.setOnPreferenceChangeListener(this);
	}

	/** Shows the chosen default view; LaunchActivity opens it from now on. */
	void applyDefaultView(String viewClass) {
		int index = defaultView.findIndexOfValue(viewClass);
		if (index >= 0) {
			defaultView.setSummary(defaultView.getEntries()[index]);
		}
	}

	/** A new sync range is applied to the calendar folders and asks for a new sync. */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		FolderKinds.setFilter(this, 4, Integer.parseInt(newValue.toString()));
		SharedPreferences.Editor editor = getSharedPreferences("is_sync_need", 0).edit();
		editor.putBoolean("is_sync_need", true);
		editor.commit();
		return true;
	}
}
