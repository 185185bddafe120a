package com.dorrezo.hermes.ui.calendar;

import android.view.View;
import android.widget.MultiAutoCompleteTextView;

class FocusListener implements View.OnFocusChangeListener {
	final AttendeeComposer composer;

	FocusListener(AttendeeComposer composer) {
		this.composer = composer;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Move the cursor to the end of the attendees
			MultiAutoCompleteTextView tv = (MultiAutoCompleteTextView) v;
			tv.setSelection(tv.getText().length());
		}
	}
}
