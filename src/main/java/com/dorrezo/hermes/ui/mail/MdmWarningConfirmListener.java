package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * OK of the "MDM disabled mail sync" dialog: the mail screen closes.
 */
class MdmWarningConfirmListener implements DialogInterface.OnClickListener {
	final MainView view;

	MdmWarningConfirmListener(MainView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		view.finish();
	}
}
