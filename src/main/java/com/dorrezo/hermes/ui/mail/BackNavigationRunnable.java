package com.dorrezo.hermes.ui.mail;

/**
 * Leaving the reader: the messages read in it (read 2) become read, then the reader closes.
 * Posted on the reader's background handler.
 */
class BackNavigationRunnable implements Runnable {
	final MailDetailViewActivity activity;

	BackNavigationRunnable(MailDetailViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.markMessagesRead(activity.getContentResolver());
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}
}
