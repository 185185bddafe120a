package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;
import android.database.Cursor;

import com.dorrezo.hermes.R;

/**
 * A choice of the flag dialog, applied to the selected message: "set" flags it (status 2),
 * "complete" completes it (status 1), "clear" removes the flag.
 */
class FlagItemClickListener implements DialogInterface.OnClickListener {
	final MainView view;

	FlagItemClickListener(MainView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Cursor cursor = view.getCursorAt(view.getSelectedPosition());
		if (cursor == null || cursor.isBeforeFirst()) {
			return;
		}
		String label = view.flagLabels[which];
		if (label.equals(view.getString(R.string.flag_set))) {
			MailFlagHelper.syncCompletedFlag(view, cursor);
		} else if (label.equals(view.getString(R.string.flag_complete))) {
			MailFlagHelper.syncFlag(view, cursor);
		} else if (label.equals(view.getString(R.string.flag_clear))) {
			MailFlagHelper.removeFlag(view, cursor);
		}
		view.loader.requery();
		if (view.viewMode == MainView.DETAIL_MODE) {
			view.detailView.scheduleRefresh(500);
		}
	}
}
