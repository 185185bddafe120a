/*
 * Button handler for CertActionDialog that logs "select" and dismisses the dialog. It then reports
 * the dialog's certName through certChangeListener.onCertAdded, so the listener runs after the
 * dialog is closed.
 */
package com.dorrezo.hermes.smime;

import android.content.DialogInterface;
import android.util.Log;

class CertDialogSelectListener implements DialogInterface.OnClickListener {
	final CertActionDialog dialog;
	
	CertDialogSelectListener(CertActionDialog certactiondialog) {
		this.dialog = certactiondialog;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		Log.e(CertActionDialog.TAG, "select");
		dialog.dismissDialog();
		dialog.certChangeListener.onCertAdded(dialog.certName);
	}
}
