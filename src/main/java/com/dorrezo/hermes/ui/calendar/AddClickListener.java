package com.dorrezo.hermes.ui.calendar;

import android.app.AlertDialog;
import android.view.View;

import com.dorrezo.hermes.R;

/**
 * The attendee add button: asks where to pick attendees from (0 GAL, 1 Exchange contacts, 2
 * Google contacts); AddRecipientDialogListener starts the picker.
 */
class AddClickListener implements View.OnClickListener {
	final AttendeeComposer composer;

	/** The clicked view; the picker starts only when it is the composer's add button. */
	View view;

	AddClickListener(AttendeeComposer composer) {
		this.composer = composer;
	}

	@Override
	public void onClick(View v) {
		view = v;
		String[] source = new String[] {
			composer.activity.getString(R.string.composer_selection_gal),
			composer.activity.getString(R.string.composer_selection_exchange_contact),
			composer.activity.getString(R.string.composer_selection_google_contact)
		};
		new AlertDialog.Builder(composer.activity)
				.setTitle(R.string.composer_search_selection)
				.setItems(source, new AddRecipientDialogListener(this))
				.create()
				.show();
	}
}
