package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

import com.dorrezo.hermes.R;

/**
 * An action of the edit menu starts edit mode for it: 0 delete, 1 move, 2 mark read. The labels
 * are passed because the all box offers no move.
 */
class EditMenuClickListener implements DialogInterface.OnClickListener {
	final MainView view;
	final CharSequence[] items;

	EditMenuClickListener(MainView view, CharSequence[] items) {
		this.view = view;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String label = items[which].toString();
		int mode;
		if (label.equals(view.getString(R.string.menu_delete))) {
			mode = 0;
		} else if (label.equals(view.getString(R.string.menu_move))) {
			mode = 1;
		} else if (label.equals(view.getString(R.string.menu_mark_read))) {
			mode = 2;
		} else {
			return;
		}
		view.savedEditMode = mode;
		view.switchViewMode(MainView.EDIT_MODE, mode);
	}
}
