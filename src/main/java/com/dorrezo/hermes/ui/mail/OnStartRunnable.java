package com.dorrezo.hermes.ui.mail;

/**
 * Shows the download manager's progress dialog while a file is prepared for its viewer.
 */
class OnStartRunnable implements Runnable {
	final AttachmentOpenTask2 owner;

	OnStartRunnable(AttachmentOpenTask2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (UNCDownloadManagerActivity.progressDialog != null && !UNCDownloadManagerActivity.progressDialog.isShowing()) {
			UNCDownloadManagerActivity.progressDialog.show();
		}
	}
}
