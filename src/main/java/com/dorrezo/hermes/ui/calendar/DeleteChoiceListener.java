package com.dorrezo.hermes.ui.calendar;

import android.content.DialogInterface;

/**
 * Keeps the picked choice of the recurring delete dialog (0 this event, 1 the whole series).
 */
class DeleteChoiceListener implements DialogInterface.OnClickListener {
	final DeleteEventHelper helper;

	DeleteChoiceListener(DeleteEventHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		helper.position = which;
	}
}
