/*
 * Runnable that calls ProviderUtils.hasPendingCommands with argument 2 on the thread that runs it.
 * It then hands the answer to the UI thread in a MailboxCheckResultRunnable.
 */
package com.dorrezo.hermes.ui.mail;

import com.dorrezo.hermes.util.ProviderUtils;

class MailboxCheckRunnable implements Runnable {

	/**
	 * The view
	 */
	final MainView view;

	/**
	 * The constructor
	 * @param view
	 */
	MailboxCheckRunnable(MainView view) {
		this.view = view;
	}
	@Override
	public void run() {
		boolean hasPending = ProviderUtils.hasPendingCommands(view.getContentResolver(), 2);
		view.runOnUiThread(new MailboxCheckResultRunnable(this, hasPending));
	}

}
