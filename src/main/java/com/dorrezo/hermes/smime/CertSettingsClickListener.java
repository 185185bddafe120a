/*
 * Confirms a certificate deletion in SMimeSettings. It deletes the selected certificate, then
 * refreshes the checkboxes and reloads the list, in that order, so the screen shows the removal.
 */
package com.dorrezo.hermes.smime;

import android.content.DialogInterface;

class CertSettingsClickListener implements DialogInterface.OnClickListener {
	final SMimeSettings settings;
	
	CertSettingsClickListener(SMimeSettings smimesettings) {
		settings = smimesettings;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		settings.deleteSelectedCert();
		settings.refreshCheckboxes();
		settings.reloadCertList();
	}
}
