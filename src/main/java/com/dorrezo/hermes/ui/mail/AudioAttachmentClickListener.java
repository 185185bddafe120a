package com.dorrezo.hermes.ui.mail;

import android.view.View;

class AudioAttachmentClickListener implements View.OnClickListener {
	
	final Composer composer;

	AudioAttachmentClickListener(Composer composer) {
		this.composer = composer;
	}
	
	@Override
	public void onClick(View v) {
		composer.startAttachmentPicker("audio/*");
	}
	
}
