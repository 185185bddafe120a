/*
 * Turns a failed bind into an error. The bind message arrives 1000 ms after the failure and queues
 * an error message. The error message posts error code -1 to the checker and clears the
 * in-progress flag.
 */
package com.dorrezo.hermes.key.licensing;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * サービスへのバインド失敗後、遅延してエラーを通知するハンドラ。
 * 
 */
class LicenseRetryHandler extends Handler {
	
	final LicenseChecker checker;

	LicenseRetryHandler(LicenseChecker checker) {
		this.checker = checker;
	}

	static final int WHAT_BIND_LICENSING_SERVICE = 100;
	static final int WHAT_ERROR = 101;

	static final int TIMEOUT_BIND_SERVICE = 1000;
	static final int TIMEOUT_ERROR = 0;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_BIND_LICENSING_SERVICE:
			// TIMEOUT_ERROR is 0, so the error follows without further delay.
			this.checker.retryHandler.sendEmptyMessageDelayed(WHAT_ERROR, TIMEOUT_ERROR);
			break;
		case WHAT_ERROR:
			Log.e("MLSR", "not found service");
			checker.postError(-1);
			MoxierMailLicensingService.licensingInProgress = false;
		}
		super.handleMessage(msg);
	}
	
}
