/*
 * A button click cancels the dialog rather than only dismissing it, so the dialog's
 * OnCancelListener runs, if one is set.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

class DialogCancelListener2 implements DialogInterface.OnClickListener {
	final Composer composer;
	
	DialogCancelListener2(Composer composer) {
		this.composer = composer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
