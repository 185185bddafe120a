/*
 * Turns touch gestures on an address view into press states and item actions. A down gesture
 * selects the item under the finger and sets state 1. Scroll, fling and double tap reset the state
 * to 0. A long press sets state 3 and reports a secondary action. A single tap reports a primary
 * action and then resets the state to 0.
 */
package com.dorrezo.hermes.ui.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

class AddressGestureListener extends GestureDetector.SimpleOnGestureListener {


	final AddressView view;
	
	AddressGestureListener(AddressView view) {
		this.view = view;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		view.state = 1;
		float x = e.getX();
    	float y = e.getY();
    	view.model.selectAt(x, y);
    	view.invalidate();
		// Returning true from onDown is what lets the detector go on to deliver the later tap,
		// scroll and long-press callbacks for this gesture.
		return true;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		view.state = 0;
    	view.invalidate();
		return super.onDoubleTapEvent(e);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	view.state = 0;
    	return true;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		view.state = 0;
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		AddressItem selected;
		
		view.state = 3;
    	view.invalidate();
    	
    	selected = view.model.getSelectedItem();
    	
    	if (selected != null && view.listener != null) {
    		view.listener.onItemSecondaryAction(view.selectionId, selected.name, selected.address);
    	}
	}
	
	@Override
	public void onShowPress(MotionEvent e) {

	}
	
	@Override
    public boolean onSingleTapUp(MotionEvent e) {
		AddressItem selected;
		
		selected = view.model.getSelectedItem();
		
		if (selected != null && view.listener != null) {
			view.listener.onItemPrimaryAction(view.selectionId, selected.name, selected.address);
		}
		
		view.state = 0;
		view.invalidate();
		return true;
    }
}
