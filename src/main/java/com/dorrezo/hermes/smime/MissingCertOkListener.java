package com.dorrezo.hermes.smime;

import android.content.DialogInterface;

class MissingCertOkListener implements DialogInterface.OnClickListener {
	final MissingCertDialogRunnable owner;

	MissingCertOkListener(MissingCertDialogRunnable missingcertdialogrunnable) {
		owner = missingcertdialogrunnable;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		owner.activity.dismissAlertDialog();
	}
}
