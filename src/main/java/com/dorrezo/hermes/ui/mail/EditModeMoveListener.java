package com.dorrezo.hermes.ui.mail;

import android.view.View;

import com.dorrezo.hermes.ui.ErrorMessages;

/**
 * Moves the selected messages: the target folder is picked first.
 */
class EditModeMoveListener implements View.OnClickListener {
	final EditModeBar bar;

	EditModeMoveListener(EditModeBar bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(View v) {
		bar.view.startMoveFolder(ErrorMessages.toLongArray(bar.selectedItems), bar.view.currentFolderRowId);
	}
}
