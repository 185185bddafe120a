package com.dorrezo.hermes.verify;

/**
 * Receives the (encoded) value that PurchaseChecker.requestKey hands back.
 */
public interface LicenseResultCallback {

	void onResult(String result);
}
