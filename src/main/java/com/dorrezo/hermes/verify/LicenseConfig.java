package com.dorrezo.hermes.verify;

/**
 * What LicenseStatusChecker looks at: the package of the separate key app, the authority of its
 * provider, and the callback that decides the trial.
 */
public class LicenseConfig {

	private final String keyAppPackage;
	private final String keyProviderAuthority;
	private final LicenseCheckCallback checkCallback;

	public LicenseConfig(String keyAppPackage, String keyProviderAuthority, LicenseCheckCallback checkCallback) {
		this.keyAppPackage = keyAppPackage;
		this.keyProviderAuthority = keyProviderAuthority;
		this.checkCallback = checkCallback;
	}

	public String getKeyAppPackage() {
		return keyAppPackage;
	}

	public String getKeyProviderAuthority() {
		return keyProviderAuthority;
	}

	public LicenseCheckCallback getCheckCallback() {
		return checkCallback;
	}
}
