package com.dorrezo.hermes.ui.mail;

import android.view.View;

/**
 * Shows the full screen button, fading it in and scheduling its fade-out when animated.
 */
class ZoomControlButtonRunnable implements Runnable {
	final ZoomControlButton button;
	final boolean animate;

	ZoomControlButtonRunnable(ZoomControlButton button, boolean animate) {
		this.button = button;
		this.animate = animate;
	}

	@Override
	public void run() {
		if (animate) {
			button.animateVisibility(View.VISIBLE, 0.0f, 1.0f);
			button.scheduleFadeOut(ZoomControlButton.ZOOM_TIMEOUT);
		} else {
			button.setVisibility(View.VISIBLE);
		}
	}
}
