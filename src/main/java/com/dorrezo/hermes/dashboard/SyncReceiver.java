package com.dorrezo.hermes.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered while the dashboard is shown. A time, date or time zone change moves the calendar
 * window to now and reloads it, with the day number; sync progress updates the progress
 * indicator.
 */
class SyncReceiver extends BroadcastReceiver {

	final MoxierDashBoard board;

	SyncReceiver(MoxierDashBoard board) {
		this.board = board;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)
				|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			board.calendarList.resetWindowStart();
			board.refreshCurrentLists();
			board.updateCurrentDay();
		} else {
			board.startRefresh();
		}
	}
}
