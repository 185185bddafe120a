package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * OK of the "search failed" dialog: the search is left as Back leaves it, back to the folder the
 * search started from.
 */
class SearchFailureConfirmListener implements DialogInterface.OnClickListener {
	final MainView view;

	SearchFailureConfirmListener(MainView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		view.listView.setReloadMode(false);
		view.listView.setFolderName(null);
		if (view.currentFolderRowId == view.getInboxId()) {
			view.listView.setCurrentFolder(view.previousFolderRowId);
		} else {
			view.listView.setCurrentFolder(view.currentFolderRowId);
		}
		view.switchViewMode(MainView.LIST_MODE, -1);
	}
}
