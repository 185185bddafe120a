package com.dorrezo.hermes.ui.mail;

import java.io.File;

/**
 * Deletes the mailbox's .nomedia file so the media scanner lists the attachments again.
 */
class PreferenceDisabledThread extends Thread {
	final SettingsHandler handler;

	PreferenceDisabledThread(SettingsHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		synchronized (handler.lock) {
			File noMedia = new File(MiscSettings.getNoMediaPath());
			if (noMedia.exists()) {
				noMedia.delete();
			}
		}
	}
}
