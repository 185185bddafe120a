/*
 * Runnable that dismisses the fragment's progress dialog, if one exists, when run.
 */
package com.dorrezo.hermes.ui.calendar;

class DismissProgressTask implements Runnable {
    final AgendaFragment activity;

	DismissProgressTask(AgendaFragment activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
	}
}
