/*
 * Cancel listener for the search dialog that stops the running search through searchHelper and
 * then calls showProgress(4) on the main view.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

class SearchCancelListener implements DialogInterface.OnCancelListener {

    final MainView view;

	SearchCancelListener(MainView view) {
		this.view = view;
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		view.searchHelper.cancelSearch();
		view.showProgress(4);
	}
}
