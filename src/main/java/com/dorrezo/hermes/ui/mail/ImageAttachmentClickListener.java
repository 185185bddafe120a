package com.dorrezo.hermes.ui.mail;

import android.view.View;

class ImageAttachmentClickListener implements View.OnClickListener {
	
	final Composer composer;

	ImageAttachmentClickListener(Composer composer) {
		this.composer = composer;
	}
	
	@Override
	public void onClick(View v) {
		composer.startAttachmentPicker("image/*");
	}
	
}
