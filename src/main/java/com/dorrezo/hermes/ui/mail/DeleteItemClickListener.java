package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * OK of the delete confirmation for one message.
 */
class DeleteItemClickListener implements DialogInterface.OnClickListener {
	final MainView view;
	final long itemId;

	DeleteItemClickListener(MainView view, long itemId) {
		this.view = view;
		this.itemId = itemId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		view.deleteMessages("_id=" + itemId, null);
	}
}
