package com.dorrezo.hermes.ui.mail;

import android.view.View;

/**
 * Marks the selected messages read.
 */
class EditModeReadMarkListener implements View.OnClickListener {
	final EditModeBar bar;

	EditModeReadMarkListener(EditModeBar bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(View v) {
		bar.view.markSelectionRead(true);
	}
}
