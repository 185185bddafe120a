package com.dorrezo.hermes.ui.mail;

import android.view.View;

/**
 * Opens the attachment picker for any MIME type.
 */
class AnyAttachmentClickListener implements View.OnClickListener {
	
	final Composer composer;

	AnyAttachmentClickListener(Composer composer) {
		this.composer = composer;
	}
	
	@Override
	public void onClick(View v) {
		composer.startAttachmentPicker("*/*");
	}
	
}
