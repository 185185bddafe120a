/*
 * When the attached dialog is cancelled, for example by Back or an outside tap, the Composer
 * activity is finished.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

class ComposerCancelListener2 implements DialogInterface.OnCancelListener {
	final Composer composer;
	
	ComposerCancelListener2(Composer composer) {
		this.composer = composer;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		composer.finish();
	}

}
