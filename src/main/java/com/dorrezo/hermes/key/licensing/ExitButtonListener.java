/*
 * Click listener that sends the user home through the dialog's exitToHome, whatever view was
 * clicked.
 */
package com.dorrezo.hermes.key.licensing;

import android.view.View;

class ExitButtonListener implements View.OnClickListener {

	final LicensePopupDialog dialog;

	ExitButtonListener(LicensePopupDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.exitToHome();
	}
}
