package com.dorrezo.hermes.ui.mail;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.MultiAutoCompleteTextView;

/**
 * Typing in a recipient field filters the suggestions and schedules a directory (GAL) search
 * for that field.
 */
class RecipientWatcher implements TextWatcher {
	final Composer composer;
	final MultiAutoCompleteTextView field;

	RecipientWatcher(Composer composer, MultiAutoCompleteTextView field) {
		this.composer = composer;
		this.field = field;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		composer.filterRecipients(s);
		composer.scheduleContactSearch(field.getId(), s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
