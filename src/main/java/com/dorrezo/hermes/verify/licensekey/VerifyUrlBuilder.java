/*
 * Assembles the verification URL as the service address followed by query parameters: ci (client
 * id), lk (key), ds (signature), dm (the email domain with '@' sent as %40) and dg. The dg value
 * is a SHA-1 over client id, key, signature, domain and a salt. Callers set the app id, key,
 * signature and email first. buildUrl stores its result for getUrl, while buildUrlFor returns a
 * URL built from a given address. Values are appended without URL encoding.
 */
package com.dorrezo.hermes.verify.licensekey;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VerifyUrlBuilder {

	final LicenseVerifier owner;

	private String appId;
	private String licenseKey;
	private String email;
	private String signature;
	private String digest;
	private String verifyUrl;

	VerifyUrlBuilder(LicenseVerifier owner) {
		this.owner = owner;
	}

	/** The licence service address; the system property hermes.license.url sets another one. */
	static String getServiceUrl() {
		return System.getProperty("hermes.license.url", "https://api.license.example/service/clicense/verify/");
	}

	/** Sets the client identifier that is needed to access the license service. */
	void setAppId(String appId) {
		this.appId = appId;
	}

	/** Sets the license key to be verified by the license service. */
	void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	/** Computes the signature required by the license service. */
	void computeSignature(String accountEmail, String phoneNumber) {
		String message = new StringBuffer().append(appId).append(accountEmail).append(phoneNumber).toString();

		try {
			signature = sha1(message);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/** Stores the part of the account email address starting at '@'. */
	void setEmail(String accountEmail) {
		email = accountEmail.substring(accountEmail.indexOf('@'), accountEmail.length()).trim();
	}

	/////////////////
	// URL Builder //
	/////////////////

	String buildClientIdParam() {
		StringBuilder builder = new StringBuilder();
		builder.append("?ci=")
				.append(appId);

		return builder.toString();
	}

	String buildLicenseKeyParam() {
		StringBuilder builder = new StringBuilder();
		builder.append("&lk=")
				.append(licenseKey);

		return builder.toString();
	}

	String buildSignatureParam() {
		StringBuilder builder = new StringBuilder();
		builder.append("&ds=")
				.append(signature);

		return builder.toString();
	}

	String buildDomainParam() {
		StringBuilder builder = new StringBuilder();

		String[] split = email.split("@");
		// "@host.org" splits into "" and "host.org", giving "%40host.org"; an empty domain leaves
		// the dm value empty.
		String domain = split.length > 1 ? "%40" + split[1] : "";

		builder.append("&dm=")
				.append(domain);

		return builder.toString();
	}

	String buildDigestParam() {
		// Also writes the digest field, which stays empty if SHA-1 is unavailable.
		digest = "";

		try {
			StringBuilder builder = new StringBuilder();
			builder.append(appId)
					.append(licenseKey)
					.append(signature)
					.append(email)
					.append("YOUR_LICENSE_SALT");

			digest = sha1(builder.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("&dg=")
				.append(digest);

		return builder.toString();
	}

	/**
	 * Requires setEmail to have run, since buildDomainParam splits the stored email.
	 */
	public void buildUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(getServiceUrl())
				.append(buildClientIdParam())
				.append(buildLicenseKeyParam())
				.append(buildSignatureParam())
				.append(buildDomainParam())
				.append(buildDigestParam());

		verifyUrl = builder.toString();
	}

	/** Builds the URL from an account email address. */
	public String buildUrlFor(String accountEmail) {
		// Leaves the verifyUrl and digest fields untouched and uses the given address's domain for
		// both dm and dg.
		StringBuilder builder = new StringBuilder();
		builder.append(getServiceUrl())
				.append(buildClientIdParam())
				.append(buildLicenseKeyParam())
				.append(buildSignatureParam())
				.append(buildDomainParamFor(accountEmail))
				.append(buildDigestParamFor(accountEmail));

		return builder.toString();
	}

	public String getUrl() {
		return verifyUrl;
	}

	String extractEmailDomain(String accountEmail) {
		return accountEmail.substring(accountEmail.indexOf('@'), accountEmail.length()).trim();
	}

	String buildDomainParamFor(String accountEmail) {
		StringBuilder builder = new StringBuilder();

		String[] split = extractEmailDomain(accountEmail).split("@");
		String domain = split.length > 1 ?  "%40" + split[1] : "";

		builder.append("&dm=")
				.append(domain);

		return builder.toString();
	}

	String buildDigestParamFor(String accountEmail) {
		String digest = "";

		try {
			StringBuilder builder = new StringBuilder();
			builder.append(appId)
					.append(licenseKey)
					.append(signature)
					.append(extractEmailDomain(accountEmail))
					.append("YOUR_LICENSE_SALT");

			digest = sha1(builder.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("&dg=")
				.append(digest);

		return builder.toString();
	}

	///////////////
	// Utilities //
	///////////////

	/** Compute a SHA-1 digest. */
	private String sha1(String hexString) throws NoSuchAlgorithmException {
		// The input is hashed as text, not parsed as hex.
		return hexDigest(hexString, "SHA1");
	}

	private String hexDigest(String hexString, String algorithmName) throws NoSuchAlgorithmException {
		StringBuffer buffer = new StringBuffer();
		// The bytes come from the platform default charset.
		byte[] buf = hexString.getBytes();

		MessageDigest msgDigest = MessageDigest.getInstance(algorithmName);
		msgDigest.update(buf);

		byte[] hash = msgDigest.digest();
		for (int i = 0; i < hash.length; ++i) {
			int b = hash[i] & 0xff;
			// Each byte becomes two lowercase hex digits, with a leading 0 for values under 16
			// (0x0a gives "0a"), so SHA-1's 20 bytes give 40 characters.
			if (Integer.toHexString(b).length() == 1) {
				buffer.append("0");
			}
			buffer.append(Integer.toHexString(b));
		}

		return buffer.toString();
	}
}
