package com.dorrezo.hermes.ui.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Creates the mailbox's .nomedia file so the media scanner skips the attachments.
 */
class PreferenceEnabledThread extends Thread {
	final SettingsHandler handler;

	PreferenceEnabledThread(SettingsHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		synchronized (handler.lock) {
			File noMedia = new File(MiscSettings.getNoMediaPath());
			try {
				if (!noMedia.exists() && noMedia.createNewFile()) {
					FileOutputStream fos = new FileOutputStream(noMedia);
					try {
						fos.write("No media".getBytes());
					} finally {
						fos.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
