package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * Remembers the sort order picked in the sort dialog until it is confirmed.
 */
class SortChoiceListener implements DialogInterface.OnClickListener {
	final MainView view;

	SortChoiceListener(MainView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		view.pendingSortIndex = which;
	}
}
