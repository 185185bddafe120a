/*
 * Reloads MonthActivity's events on each content change, including changes this app makes itself,
 * since self notifications are delivered. When created with updateCache, CalendarRefresher.refresh
 * runs before the reload.
 */
package com.dorrezo.hermes.ui.calendar;

import android.database.ContentObserver;
import android.os.Handler;

import com.dorrezo.hermes.providers.calendar.CalendarRefresher;

class MonthContentObserver extends ContentObserver {

	final MonthActivity activity;

	private boolean updateCache = false;

	public MonthContentObserver(MonthActivity activity, Handler handler,
			boolean updateCache) {
		super(handler);
		this.activity = activity;
		this.updateCache = updateCache;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {

		if (updateCache) {
			CalendarRefresher.refresh(activity.getContentResolver());
		}

		activity.reloadEvents();
	}
}
