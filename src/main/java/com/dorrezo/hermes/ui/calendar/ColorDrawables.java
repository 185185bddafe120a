package com.dorrezo.hermes.ui.calendar;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

class ColorDrawables {
	static Drawable fromColor(int color) {
		return new ColorDrawable(color);
	}
}
