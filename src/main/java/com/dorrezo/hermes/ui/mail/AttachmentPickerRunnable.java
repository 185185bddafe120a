/*
 * Runs Composer's attachment picker for one MIME type. It first hides the soft keyboard through
 * the anchor view's window token, then starts a chooser for an openable-content request, so the
 * picker is not drawn under the keyboard.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AttachmentPickerRunnable implements Runnable {
	
	final Composer composer;
	final View anchorView;
	final String mimeType;

	AttachmentPickerRunnable(Composer composer, View anchorView, String mimeType) {
		this.composer = composer;
		this.anchorView = anchorView;
		this.mimeType = mimeType;
	}

	@Override
	public void run() {
		// Any failure while hiding the keyboard is swallowed, so the picker still opens; a view
		// not attached to a window has no token and is skipped.
		try {
			InputMethodManager imm = (InputMethodManager) composer.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				IBinder token = anchorView.getWindowToken();
				if (token != null) {
					imm.hideSoftInputFromWindow(token, 0);
				}
			}
		}
		catch (Exception e) {
			// Do nothing
		}
		
		Intent startPicker = new Intent(Intent.ACTION_GET_CONTENT);
		startPicker.addCategory(Intent.CATEGORY_OPENABLE);
		startPicker.setType(mimeType);
		// The picked item comes back to Composer's onActivityResult under request code 4; the
		// chooser has no title because null is passed.
		composer.startActivityForResult(
				Intent.createChooser(startPicker, null), 4);
	}
	
}
