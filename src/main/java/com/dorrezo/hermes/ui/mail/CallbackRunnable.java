package com.dorrezo.hermes.ui.mail;

/**
 * Shows the owning MainRefreshRunnable's loader indicator, if its view has one.
 */
class CallbackRunnable implements Runnable {
	
	final MainRefreshRunnable owner;

	CallbackRunnable(MainRefreshRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.view.loader != null) {
			owner.view.loader.show();
		}
	}
	
}
