package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * The search type chosen in the search dialog (0 on the device, 1 on the server).
 */
class SearchTypeClickListener implements DialogInterface.OnClickListener {
	final MainView view;

	SearchTypeClickListener(MainView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		view.searchHelper.setSearchType(which);
		view.switchViewMode(MainView.SEARCH_MODE, -1);
	}
}
