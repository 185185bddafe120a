package com.dorrezo.hermes.ui.calendar;

/**
 * One day at a time.
 */
public class DayActivity extends CalendarActivity {
	@Override
	protected AgendaFragment createView() {
		return new WeekView(this);
	}
}
