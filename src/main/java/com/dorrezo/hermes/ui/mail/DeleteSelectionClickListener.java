package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dorrezo.hermes.ui.ErrorMessages;

/**
 * OK of the delete confirmation in edit mode: the selected messages are deleted and the list
 * leaves edit mode.
 */
class DeleteSelectionClickListener implements DialogInterface.OnClickListener {
	final MainView view;

	DeleteSelectionClickListener(MainView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String where = ErrorMessages.buildIdSelection(ErrorMessages.toLongArray(view.selection.selectedItems));
		if (!TextUtils.isEmpty(where)) {
			view.deleteMessages(where, null);
		}
		view.switchViewMode(MainView.LIST_MODE, -1);
	}
}
