/*
 * Builds and shows a notice saying the user certificate is missing. The dialog is stored in the
 * activity's my_alertDialog, and its OK button gets a MissingCertOkListener.
 */
package com.dorrezo.hermes.smime;

import android.app.AlertDialog;

import com.dorrezo.hermes.R;

class MissingCertDialogRunnable implements Runnable {
	final SMimeViewActivity activity;
	
	MissingCertDialogRunnable(SMimeViewActivity smimeviewactivity) {
		activity = smimeviewactivity;
	}

	@Override
	public void run() {
		String message = activity.context.getResources().getString(R.string.not_exist_user_cert);
		StringBuffer sb = new StringBuffer(1024).append(message);
		
		// The current alert is dismissed first because my_alertDialog is overwritten next and
		// would otherwise lose track of the open dialog.
		activity.dismissAlertDialog();
		activity.my_alertDialog = (new AlertDialog.Builder(activity.context)).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.notice).setMessage(sb.toString()).setPositiveButton(android.R.string.ok, new MissingCertOkListener(this)).create();
		activity.my_alertDialog.show();
	}
}
