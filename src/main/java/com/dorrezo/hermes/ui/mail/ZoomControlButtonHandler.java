package com.dorrezo.hermes.ui.mail;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 fades the full screen button out.
 */
class ZoomControlButtonHandler extends Handler {
	final ZoomControlButton button;

	ZoomControlButtonHandler(ZoomControlButton button) {
		this.button = button;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			button.setZoomVisible(false, true);
		}
	}
}
