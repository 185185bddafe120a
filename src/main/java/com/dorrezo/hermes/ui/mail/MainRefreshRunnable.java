/*
 * Runnable that marks all items read through the view's content resolver on the thread that runs
 * it, then posts a CallbackRunnable to the UI thread.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.ContentResolver;

class MainRefreshRunnable implements Runnable {
	
	/**
	 * Reference to the view
	 */
	final MainView view;
	
	/**
	 * The constructor
	 */
	MainRefreshRunnable(MainView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
        ContentResolver cr = view.getContentResolver();
        view.markAllRead(cr);
        view.runOnUiThread(new CallbackRunnable(this));
	}

}
