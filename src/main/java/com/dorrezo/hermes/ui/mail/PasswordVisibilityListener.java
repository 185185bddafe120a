package com.dorrezo.hermes.ui.mail;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

/**
 * "Show password" of the UNC credentials dialog.
 */
class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	final UncUserInfoDialog dialog;
	final UNCDownloadManagerActivity activity;

	PasswordVisibilityListener(UncUserInfoDialog dialog, UNCDownloadManagerActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		dialog.passwordField.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
		dialog.passwordField.setSelection(dialog.passwordField.length());
	}
}
