package com.dorrezo.hermes.ui.mail;

import android.view.View;

/**
 * Shows the zoom controls, fading them in and scheduling their fade-out when animated.
 */
class ZoomControllerRunnable implements Runnable {
	final ZoomController controller;
	final boolean animate;

	ZoomControllerRunnable(ZoomController controller, boolean animate) {
		this.controller = controller;
		this.animate = animate;
	}

	@Override
	public void run() {
		if (animate) {
			controller.animateVisibility(View.VISIBLE, 0.0f, 1.0f);
			controller.scheduleHide(ZoomController.ZOOM_TIMEOUT);
		} else {
			controller.zoomControls.setVisibility(View.VISIBLE);
		}
	}
}
