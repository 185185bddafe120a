package com.dorrezo.hermes.mdm.appbooster;

import com.dorrezo.hermes.verify.licensekey.CheckLicenseKeyService;

/**
 * Re-checks the saved licence key (extra last_retry_license_check), as CheckLicenseKeyService
 * does.
 */
public class AppBoosterCheckLicenseKeyService extends CheckLicenseKeyService
{
}
