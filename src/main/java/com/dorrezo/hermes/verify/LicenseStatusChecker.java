package com.dorrezo.hermes.verify;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.key.licensing.MoxierMailLicensingService;
import com.dorrezo.hermes.mdm.MdmDataQuery;
import com.dorrezo.hermes.mdm.license.MoxierMailMdmLicensingService;
import com.dorrezo.hermes.verify.licensekey.LicenseKeyManager;

/**
 * Works out the licence status from what is on the device (no network I/O: it runs on the UI
 * thread). Codes as PayPalUseUtil.checkLicense reads them: 5 licence key accepted by the licence
 * service, 2 purchased serial valid, 3 key app installed and 4 MDM licence row present (their
 * licensing services check them), 1 trial running; -1 none of these (not licensed).
 * <p>
 * Only a confirmed licence (5, 2) lets the app open after the trial: an unconfirmed key app or MDM
 * licence row gets its check started, and until that check confirms it, it opens the app no
 * longer than the trial does.
 */
public class LicenseStatusChecker {

	private static final String TAG = LicenseStatusChecker.class.getSimpleName();

	public static final int STATUS_TRIAL = 1;
	public static final int STATUS_PURCHASED = 2;
	public static final int STATUS_KEY_APP = 3;
	public static final int STATUS_MDM_LICENSE = 4;
	public static final int STATUS_LICENSE_KEY = 5;
	public static final int STATUS_NOT_LICENSED = -1;

	public static int getLicenseStatus(Context context, LicenseConfig config) {
		LicenseKeyManager keyManager = new LicenseKeyManager(context);
		// isKeyStillValid and handleLicenseState expect a saved key
		boolean keySaved = keyManager.loadKeyInfo(5) != null && keyManager.loadKeyInfo(7) != null;
		int keyType = keyManager.getKeyType();

		if (keySaved && keyType == 1 && keyManager.handleLicenseState(HermesUtils.isNetworkConnected(context))) {
			return STATUS_LICENSE_KEY;
		}
		if (keySaved && keyType == 2 && keyManager.isKeyStillValid(context)) {
			return STATUS_PURCHASED;
		}

		LicenseCheckCallback callback = config.getCheckCallback();
		boolean trial = callback != null && callback.checkTrial(context, config);

		if (isKeyAppInstalled(context, config)) {
			if (trial) {
				return STATUS_KEY_APP;
			}
			context.startService(new Intent(context, MoxierMailLicensingService.class));
		} else if (MdmDataQuery.hasFolderRecord(context)) {
			if (trial) {
				return STATUS_MDM_LICENSE;
			}
			context.startService(new Intent(context, MoxierMailMdmLicensingService.class));
		} else if (trial) {
			return STATUS_TRIAL;
		}
		Log.i(TAG, "not licensed");
		return STATUS_NOT_LICENSED;
	}

	private static boolean isKeyAppInstalled(Context context, LicenseConfig config) {
		PackageManager pm = context.getPackageManager();
		if (config.getKeyAppPackage() != null) {
			try {
				pm.getPackageInfo(config.getKeyAppPackage(), 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return config.getKeyProviderAuthority() != null
				&& pm.resolveContentProvider(config.getKeyProviderAuthority(), 0) != null;
	}
}
