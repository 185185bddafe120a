package com.dorrezo.hermes.ui.calendar;

/**
 * A week at a time, from the first day of the week set in the preferences.
 */
public class WeekActivity extends CalendarActivity {
	@Override
	protected AgendaFragment createView() {
		return new WeekView2(this);
	}
}
