/*
 * A second delete handler for CertActionDialog that logs "delete" and reports the dialog's
 * certName through certChangeListener.onCertRemoved. It does not dismiss the dialog.
 */
package com.dorrezo.hermes.smime;

import android.content.DialogInterface;
import android.util.Log;

class CertDialogDeleteListener2 implements DialogInterface.OnClickListener {
	final CertActionDialog dialog;
	
	CertDialogDeleteListener2(CertActionDialog certactiondialog) {
		this.dialog = certactiondialog;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		Log.e(CertActionDialog.TAG, "delete");
		dialog.certChangeListener.onCertRemoved(dialog.certName); // 선택한 인증서 삭제
	}
}
