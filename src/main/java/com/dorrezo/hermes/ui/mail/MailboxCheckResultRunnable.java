package com.dorrezo.hermes.ui.mail;

/**
 * Shows the title bar spinner while mail commands wait to be sent.
 */
class MailboxCheckResultRunnable implements Runnable {
	final MailboxCheckRunnable owner;
	final boolean hasPending;

	MailboxCheckResultRunnable(MailboxCheckRunnable owner, boolean hasPending) {
		this.owner = owner;
		this.hasPending = hasPending;
	}

	@Override
	public void run() {
		owner.view.setProgressBarIndeterminateVisibility(hasPending);
	}
}
