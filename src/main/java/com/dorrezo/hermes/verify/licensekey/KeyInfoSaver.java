/*
 * Callback that, when the purchase request returns, marks the key type as 2 and saves encrypted
 * values: the returned result in slot 5, this license key in slot 6 and the phone number in slot
 * 7.
 */
package com.dorrezo.hermes.verify.licensekey;

import com.dorrezo.hermes.verify.LicenseResultCallback;

class KeyInfoSaver implements LicenseResultCallback {

	final LicenseKeyManager checker;
	final String licenseKey;
	final String phoneNumber;

	KeyInfoSaver(LicenseKeyManager checker, String licenseKey, String phoneNumber) {
		this.checker = checker;
		this.licenseKey = licenseKey;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onResult(String result) {
		checker.setKeyType(2);
		checker.saveEncryptedString(result, 5);
		checker.saveEncryptedString(licenseKey, 6);
		checker.saveEncryptedString(phoneNumber, 7);
	}
}
