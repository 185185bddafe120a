/*
 * Asks the content provider, off the UI thread, whether commands of type 4 are still pending. Back
 * on the UI thread, it shows the activity's indeterminate title progress while any are pending and
 * hides it otherwise.
 */
package com.dorrezo.hermes.ui.calendar;

import android.os.AsyncTask;

import com.dorrezo.hermes.util.ProviderUtils;

class AgendaSyncTask extends AsyncTask {
	final AgendaActivity activity;

	AgendaSyncTask(AgendaActivity contextWrapper) {
		activity = contextWrapper;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.syncInBackground((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.showProgress((Boolean) result);
	}

	protected Boolean syncInBackground(Void... voids) {
		return ProviderUtils.hasPendingCommands(activity.getContentResolver(),
				4);
	}

	protected void showProgress(Boolean isSyncing) {
		// A result that arrives after the activity has started finishing is ignored.
		if (!activity.isFinishing()) {
			if (isSyncing) {
				activity.setProgressBarIndeterminateVisibility(true);
			} else {
				activity.setProgressBarIndeterminateVisibility(false);
			}
		}
	}
}
