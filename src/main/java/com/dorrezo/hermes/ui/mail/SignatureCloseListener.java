/*
 * Finishes the held Signature activity on any click.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;

class SignatureCloseListener implements android.view.View.OnClickListener {
	final Signature activity;
	
	SignatureCloseListener(Signature a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
