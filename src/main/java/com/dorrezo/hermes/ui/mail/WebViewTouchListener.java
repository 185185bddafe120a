package com.dorrezo.hermes.ui.mail;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the web view take focus when touched and leaves the touch to it.
 */
class WebViewTouchListener implements View.OnTouchListener {
	final GestureFilterWebView view;

	WebViewTouchListener(GestureFilterWebView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && !v.hasFocus()) {
			v.requestFocus();
		}
		return false;
	}
}
