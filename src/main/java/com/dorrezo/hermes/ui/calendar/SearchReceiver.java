package com.dorrezo.hermes.ui.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * GAL search broadcasts for the attendee field: a spinner while it runs, the refreshed
 * suggestions when it is done.
 */
class SearchReceiver extends BroadcastReceiver {
	final AttendeeComposer composer;

	SearchReceiver(AttendeeComposer composer) {
		this.composer = composer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dorrezo.hermes.intent.action.SEARCH_GAL_STARTED".equals(action)) {
			composer.progressBar.setVisibility(View.VISIBLE);
		} else if ("com.dorrezo.hermes.intent.action.SEARCH_GAL_DONE".equals(action)) {
			composer.updateFilter(composer.recipientField.getText());
			composer.recipientField.showDropDown();
			composer.progressBar.setVisibility(View.GONE);
		} else if ("com.dorrezo.hermes.intent.action.SEARCH_GAL_FAILED".equals(action)) {
			composer.progressBar.setVisibility(View.GONE);
		}
	}
}
