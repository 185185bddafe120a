package com.dorrezo.hermes.ui.calendar;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Each change of the attendee field filters the suggestions and schedules a GAL search.
 */
class RecipientTextWatcher implements TextWatcher {
	final AttendeeComposer composer;

	RecipientTextWatcher(AttendeeComposer composer) {
		this.composer = composer;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		composer.updateFilter(s);
		composer.scheduleSearch(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
