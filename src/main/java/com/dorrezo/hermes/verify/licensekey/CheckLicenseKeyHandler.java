/*
 * Runs the license check on the service's background looper for message code 0. It asks a
 * LicenseKeyManager to re-verify the stored key, then logs success or a network failure. Any other
 * reply logs the stored key details and launches TrialExpireActivity carrying that reply. After
 * one run, any further check requests still queued are dropped, and the service is stopped using
 * the start id carried in arg1.
 */
package com.dorrezo.hermes.verify.licensekey;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorrezo.hermes.paypal.TrialExpireActivity;
import com.dorrezo.hermes.util.EventLog;

final class CheckLicenseKeyHandler extends Handler {

	final CheckLicenseKeyService service;

	public CheckLicenseKeyHandler(CheckLicenseKeyService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0: {
				Context context = service;

				LicenseKeyManager checker = new LicenseKeyManager(service);
				// This is a blocking server round trip, so it runs on the handler's background
				// thread rather than the main thread.
				String retCheck = checker.checkLicenseKeyBySaved();

				if (retCheck.equals("OK")) {
					EventLog.logInfo(context, CheckLicenseKeyService.LOG_TAG, "[KEY]Key Check - Success");
				} else if (retCheck.equals("NETWORK_ERROR")) {
					EventLog.logError(context, CheckLicenseKeyService.LOG_TAG, "[KEY]Network Error");
				} else {
					Log.e(CheckLicenseKeyService.LOG_TAG, "Error - retCheck:" + retCheck);
					EventLog.logError(context, CheckLicenseKeyService.LOG_TAG, "[KEY]Error - retCheck:" + retCheck);

					checker.logSavedKeyInfo(context);

					Intent intent = new Intent(service, TrialExpireActivity.class);
					// The failure reply is handed to the activity as the intent's MIME type, so
					// that activity receives the exact reason string.
					intent.setType(retCheck);
					intent.setAction("com.dorrezo.hermes.intent.action.ACTION_CHECK_KEY");
					PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
					try {
						pendingIntent.send();
					} catch (Exception e) {
					}
				}

				Log.i(CheckLicenseKeyService.LOG_TAG,
						"has message (" + hasMessages(msg.what) + ")remove queue message");
				// Several start commands that queued before this one finished are collapsed into
				// this single check.
				removeMessages(msg.what);
				break;
			}
			default:
				super.handleMessage(msg);
				break;
		}

		// stopSelf with a start id stops the service only if no newer start command has arrived
		// since that id, so a later request keeps it alive.
		service.stopSelf(msg.arg1);
	}
}
