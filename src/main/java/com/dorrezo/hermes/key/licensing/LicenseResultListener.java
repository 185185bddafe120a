/*
 * Binder-side callback that hands each result or error to the checker for main-thread handling. It
 * then clears the static in-progress flag so that the next onStart may begin a new check.
 */
package com.dorrezo.hermes.key.licensing;

import android.util.Log;

/**
 * ライセンス認証の結果通知を受け取るためのリスナークラス。
 * 
 * 
 */
class LicenseResultListener extends LicenseResultListenerStub {

	final LicenseChecker checker;

	LicenseResultListener(LicenseChecker checker) {
		this.checker = checker;
	}

	public void onError(int errorCode) {
		Log.e("MLSR", "recive error code");
		checker.postError(errorCode);
		MoxierMailLicensingService.licensingInProgress = false;
	}

	// 結果をわたす。
	public void onResult(int responseCode) {
		checker.postResult(responseCode);
		MoxierMailLicensingService.licensingInProgress = false;
	}
}
