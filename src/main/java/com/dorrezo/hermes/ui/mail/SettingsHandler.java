/*
 * Starts a new PreferenceEnabledThread for message 0 or a PreferenceDisabledThread for message 1;
 * any other code only reaches the base Handler.
 */
package com.dorrezo.hermes.ui.mail;

import android.os.Handler;
import android.os.Message;

class SettingsHandler extends Handler {
	final MiscSettings settings;	
	final Object lock = new Object();
	
	SettingsHandler(MiscSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			Thread t1 = new PreferenceEnabledThread(this);
			t1.start();
			break;
		case 1:
			Thread t2 = new PreferenceDisabledThread(this);
			t2.start();
			break;
		}
		super.handleMessage(msg);
	}
};
