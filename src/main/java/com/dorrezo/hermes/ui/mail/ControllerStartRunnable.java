package com.dorrezo.hermes.ui.mail;

import com.dorrezo.hermes.engine.SyncControllerService;

/**
 * Starts the folder fetch for one account when it runs.
 */
class ControllerStartRunnable implements Runnable {

	/**
	 * The handler
	 */
	final ComposerHandler holder;
	
	/**
	 * The account ID
	 */
	final int accountId;
	
	/**
	 * The constructor
	 * @param holder the handler
	 * @param accountId the account ID
	 */
	ControllerStartRunnable(ComposerHandler holder, int accountId) {
		this.holder = holder;
		this.accountId = accountId;
	}
	
	@Override
	public void run() {
		// Does nothing once the composer is finishing. Otherwise the returned request is stored on
		// the composer.
		if (!holder.composer.isFinishing()) {
			holder.composer.contactSearch = SyncControllerService.startSearch(holder.composer, holder.composer.searchText, accountId);	
		}
		
	}

}
