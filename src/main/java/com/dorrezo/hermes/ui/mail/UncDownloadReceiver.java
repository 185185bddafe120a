/*
 * Receiver for the download manager screen that reloads its cursor when any of the four UNC
 * download status actions or ITEM_CHANGES_OCCURRED arrives. Other actions are ignored.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UncDownloadReceiver extends BroadcastReceiver {

	/**
	 * Reference to the view
	 */
	final UNCDownloadManagerActivity activity;

	/**
	 * The constructor
	 * 
	 * @param activity
	 */
	UncDownloadReceiver(UNCDownloadManagerActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// The constant is put first in each equals, so a null action does not throw. Every listed
		// action has the same effect, so the screen rereads its whole list rather than applying
		// each change.
		if ("com.dorrezo.hermes.intent.action.DOWN_UNC_STARTED".equals(action)
				|| "com.dorrezo.hermes.intent.action.DOWN_UNC_DONE".equals(action)
				|| "com.dorrezo.hermes.intent.action.DOWN_UNC_ACCESS_DENIED".equals(action)
				|| "com.dorrezo.hermes.intent.action.DOWN_UNC_FAILED".equals(action)
				|| "com.dorrezo.hermes.intent.action.ITEM_CHANGES_OCCURRED".equals(action)) {
			activity.refreshCursor();
		}
	}

}
