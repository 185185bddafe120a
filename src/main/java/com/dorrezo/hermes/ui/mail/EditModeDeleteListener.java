package com.dorrezo.hermes.ui.mail;

import android.view.View;

/**
 * Deletes the selected messages (after the confirmation the settings ask for).
 */
class EditModeDeleteListener implements View.OnClickListener {
	final EditModeBar bar;

	EditModeDeleteListener(EditModeBar bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(View v) {
		bar.view.deleteSelected();
	}
}
