package com.dorrezo.hermes.ui.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The calendar's entry: opens the default view (preferences_default_view, kept by
 * CalendarPreferenceActivity) at beginTime (now when not given) in the chosen calendar, then
 * finishes.
 */
public class LaunchActivity extends Activity {

	static final String DEFAULT_VIEW_KEY = "preferences_default_view";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		String className = PreferenceManager.getDefaultSharedPreferences(this).getString(DEFAULT_VIEW_KEY,
				MonthActivity.class.getName());
		long folderRowId = CalendarPreferenceActivity.getEasCalendarRow(this);
		CalendarUtils.launchActivity(this, className, CalendarUtils.getBeginTime(getIntent()), folderRowId);
		finish();
	}
}
