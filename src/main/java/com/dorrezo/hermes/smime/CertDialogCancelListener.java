/*
 * Button handler for CertActionDialog that only logs "cancel" under the dialog's tag. It neither
 * dismisses the dialog nor notifies any listener.
 */
package com.dorrezo.hermes.smime;

import android.content.DialogInterface;
import android.util.Log;

class CertDialogCancelListener implements DialogInterface.OnClickListener {
	final CertActionDialog dialog;

	CertDialogCancelListener(CertActionDialog certactiondialog) {
		this.dialog = certactiondialog;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		Log.e(CertActionDialog.TAG, "cancel");
	}
}
