package com.dorrezo.hermes.ui.mail;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 fades the zoom controls out.
 */
class ZoomControllerHandler extends Handler {
	final ZoomController controller;

	ZoomControllerHandler(ZoomController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			controller.setZoomVisible(false, true);
		}
	}
}
