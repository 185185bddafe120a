package com.dorrezo.hermes.verify;

import android.content.Context;

/**
 * Asked by LicenseStatusChecker whether the app's own trial is still running.
 */
public interface LicenseCheckCallback {

	boolean checkTrial(Context context, LicenseConfig license);
}
