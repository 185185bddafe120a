package com.dorrezo.hermes.ui.mail;

import android.os.Looper;

/**
 * Runs the list query again for a new filter. Posted on the background handler, it moves itself
 * to the UI thread first.
 */
class SearchResultRunnable implements Runnable {
	final MailboxSelectionHandler owner;

	SearchResultRunnable(MailboxSelectionHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			owner.view.runOnUiThread(this);
			return;
		}
		if (owner.view.listView != null) {
			owner.view.listView.setReloadMode(false);
			owner.view.listView.requestRefresh(200L, true, "onFilter", false);
		}
	}
}
