/*
 * Runs queryState off the main thread to ask ProviderUtils whether commands are pending for the
 * dashboard's current view. Back on the main thread, it shows or hides the indeterminate progress
 * indicator with the answer.
 */
package com.dorrezo.hermes.dashboard;

import android.os.AsyncTask;

import com.dorrezo.hermes.util.ProviderUtils;

/**
 * Queries the provider for the syncing state of the current view and shows
 * the progress indicator accordingly.
 * 
 */
class SyncStateTask extends AsyncTask<Void, Void, Boolean> {

	final MoxierDashBoard board;

	SyncStateTask(MoxierDashBoard board) {
		this.board = board;

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return queryState(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showProgress(result);
	}

	protected Boolean queryState(Void... params) {
		boolean result = false;

		// Current views 0, 1 and 2 query with 2, 4 and 5 respectively; any other view leaves the
		// result false, which hides the indicator.
		if (board.currentView == 2) {
			result = ProviderUtils.hasPendingCommands(board.getContentResolver(), 5);
		} else if (board.currentView == 0) {
			result = ProviderUtils.hasPendingCommands(board.getContentResolver(), 2);
		} else if (board.currentView == 1) {
			result = ProviderUtils.hasPendingCommands(board.getContentResolver(), 4);
		}

		return Boolean.valueOf(result);
	}

	protected void showProgress(Boolean result) {
		// Skipped once the activity is finishing, since this result arrives after the background
		// query.
		if (!board.isFinishing()) {
			if (result.booleanValue()) {
				board.setProgressBarIndeterminateVisibility(true);
			} else {
				board.setProgressBarIndeterminateVisibility(false);
			}
		}
	}

}
