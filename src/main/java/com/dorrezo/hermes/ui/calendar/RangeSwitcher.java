package com.dorrezo.hermes.ui.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewSwitcher;

/**
 * The switcher of the calendar views: two views, one shown and the next loaded. The next view is
 * the one not displayed, taken from getDisplayedChild, so it follows showNext wherever the
 * displayed child is kept.
 */
public class RangeSwitcher extends ViewSwitcher {

	public RangeSwitcher(Context context) {
		super(context);
	}

	public RangeSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public View getNextView() {
		return getChildAt(getDisplayedChild() == 0 ? 1 : 0);
	}
}
