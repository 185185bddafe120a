package com.dorrezo.hermes.ui.mail;

import android.view.View;

class VideoAttachmentClickListener implements View.OnClickListener {
	
	final Composer composer;

	VideoAttachmentClickListener(Composer composer) {
		this.composer = composer;
	}
	
	@Override
	public void onClick(View v) {
		composer.startAttachmentPicker("video/*");
	}
	
}
