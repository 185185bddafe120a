/*
 * Tracks touch state on a signature icon view and reports taps. A down gesture selects the item
 * under the finger and sets state 1, while scroll, fling and double tap reset the state to 0. A
 * single tap notifies the listener only when an item is selected, then resets the state to 0. Long
 * presses do nothing.
 */
package com.dorrezo.hermes.ui.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SignatureGestureListener extends GestureDetector.SimpleOnGestureListener {

	final SignatureIconView view;
	
	SignatureGestureListener(SignatureIconView view) {
		this.view = view;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		view.touchState = 1;
		float x = e.getX();
    	float y = e.getY();
    	view.layout.selectAt(x, y);
    	view.invalidate();
		// Returning true from onDown lets the detector deliver the later gesture callbacks.
		return true;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		view.touchState = 0;
    	view.invalidate();
		return super.onDoubleTapEvent(e);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	view.touchState = 0;
    	return true;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		view.touchState = 0;
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	@Override
	public void onShowPress(MotionEvent e) {

	}
	
	@Override
    public boolean onSingleTapUp(MotionEvent e) {
		if (view.layout.getSelectedItem() != null && view.listener != null) {
			view.listener.onTap();
		}
		
		view.touchState = 0;
		view.invalidate();
		return true;
    }
}
