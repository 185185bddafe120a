package com.dorrezo.hermes.ui.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorrezo.hermes.util.ProviderUtils;

/**
 * Sync broadcasts for the calendar views: the title-bar spinner shows while calendar commands are
 * pending, and a finished sync reloads the view's events.
 */
class CalendarSyncReceiver extends BroadcastReceiver {
	final Activity activity;
	final EventActions view;

	CalendarSyncReceiver(Activity activity, EventActions view) {
		this.activity = activity;
		this.view = view;
	}

	static IntentFilter filter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED");
		filter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED");
		filter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.setProgressBarIndeterminateVisibility(ProviderUtils.hasPendingCommands(activity.getContentResolver(), 4));
		if ("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE".equals(intent.getAction())) {
			view.onChoiceSelected();
		}
	}
}
