/*
 * Handles MDM license intents by checking a boolean flag extra. When the delete or change flag is
 * true, it logs the event, reloads the license from the provider through LicenseManager and then
 * revokes it, returning the flag as the result.
 */
package com.dorrezo.hermes.mdm;

import android.content.Context;
import android.content.Intent;

import com.dorrezo.hermes.mdm.license.LicenseManager;
import com.dorrezo.hermes.util.EventLog;

/**
 * The <tt>License</tt> data change handler.
 */
public class LicenseDataHandler extends MdmChangeHandler {

	final MdmIntentService service;

	public LicenseDataHandler(MdmIntentService service, Context context, Intent intent) {
		super(service, context, intent);
		this.service = service;
	}


	@Override
	public boolean processSyncDataDelete() {
		return handleLicenseDelete();
	}

	@Override
	public boolean processDataChange() {
		return handleLicenseChange();
	}


	private boolean handleLicenseDelete() {
		boolean success = false;
		// A null intent, or a flag that is absent or false, returns false and leaves the license
		// untouched.
		if (intent != null) {
			success = intent.getBooleanExtra("license_data_delete", false);
			if (success) {
				EventLog.logInfo(service, MdmIntentService.TAG, "Mdm License delete");

				LicenseManager licenseManager = LicenseManager.getInstance(service);
				licenseManager.loadLicenseFromProvider(service);
				licenseManager.revokeLicense(service);
			}
		}
		return success;
	}

	private boolean handleLicenseChange() {
		boolean success = false;
		if (intent != null) {
			success = intent.getBooleanExtra("license_data_change", false);
			if (success) {
				EventLog.logInfo(service, MdmIntentService.TAG, "Mdm License change");

				LicenseManager licenseManager = LicenseManager.getInstance(service);
				// Uses the same reload-then-revoke order as the delete path, so the license just
				// loaded from the provider is the one revoked.
				licenseManager.loadLicenseFromProvider(service);
				licenseManager.revokeLicense(service);
			}
		}
		return success;
	}

}
