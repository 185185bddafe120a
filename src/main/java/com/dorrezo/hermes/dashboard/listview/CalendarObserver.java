/*
 * Content observer that calls CalendarListView.refreshIfFocused on every change, including this
 * process's own changes, since deliverSelfNotifications returns true.
 */
package com.dorrezo.hermes.dashboard.listview;

import android.database.ContentObserver;
import android.os.Handler;

class CalendarObserver extends ContentObserver {

	final CalendarListView calendarView;

	public CalendarObserver(CalendarListView calendarView, Handler handler) {
		super(handler);
		this.calendarView = calendarView;

	}

	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {

		calendarView.refreshIfFocused();

	}
}
