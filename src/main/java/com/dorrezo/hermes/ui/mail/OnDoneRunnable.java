package com.dorrezo.hermes.ui.mail;

/**
 * Dismisses the download manager's progress dialog once the viewer is started.
 */
class OnDoneRunnable implements Runnable {
	final AttachmentOpenTask2 owner;

	OnDoneRunnable(AttachmentOpenTask2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (UNCDownloadManagerActivity.progressDialog != null && UNCDownloadManagerActivity.progressDialog.isShowing()) {
			UNCDownloadManagerActivity.progressDialog.dismiss();
		}
	}
}
