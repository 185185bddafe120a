package com.dorrezo.hermes.ui.calendar;

import android.content.DialogInterface;

/**
 * OK of the recurring delete dialog: applies the picked choice.
 */
class DeleteRecurringListener implements DialogInterface.OnClickListener {
	final DeleteEventHelper helper;

	DeleteRecurringListener(DeleteEventHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		helper.applyDeleteChoice(helper.position);
	}
}
