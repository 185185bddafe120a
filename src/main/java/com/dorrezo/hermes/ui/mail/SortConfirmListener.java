package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * OK of the sort dialog: the order (and whether to keep it) is saved in the background and the
 * list is sorted again.
 */
class SortConfirmListener implements DialogInterface.OnClickListener {
	final MainView mainView;
	final CheckBox flagCheckBox;

	SortConfirmListener(MainView mainView, CheckBox flagCheckBox) {
		this.mainView = mainView;
		this.flagCheckBox = flagCheckBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mainView.handler.post(new SortPreferenceSaver(this));
	}
}
