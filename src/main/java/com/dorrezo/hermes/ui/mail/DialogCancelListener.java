package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	
	/**
	 * Reference to the view
	 */
	final MainView view;
	
	/**
	 * The constructor
	 * @param view
	 */
	DialogCancelListener(MainView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Calls cancel rather than dismiss, so the dialog's cancel listener also runs.
		dialog.cancel();
	}
}
