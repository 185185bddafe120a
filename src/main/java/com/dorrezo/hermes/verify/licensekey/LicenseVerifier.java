/*
 * Sends license-verification requests over HTTPS and returns the reply body as text.
 * requestLicenseVerification fills a VerifyUrlBuilder with the client id, key and a SHA-1
 * signature of client id, email and phone, then builds the URL. It uses the account address's
 * domain when one is given, otherwise the license email's domain. fetchUrl reads the body on HTTP
 * 200 and turns any other status or exception into "NETWORK_ERROR".
 */
package com.dorrezo.hermes.verify.licensekey;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class LicenseVerifier {

	/** Logger tag */
	private static final String LOG_TAG = LicenseVerifier.class.getSimpleName();

	/**
	 * Reads in 1 KB chunks until end of stream; an IOException ends reading and returns the bytes
	 * collected so far.
	 */
	private static byte[] readStream(InputStream inputStream) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		final byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) >= 0) {
				bos.write(buf, 0, len);
			}
		} catch (IOException e) {
		}
		return bos.toByteArray();
	}

	public String requestLicenseVerification(String key, String accountEmail, String phoneNumber, String emailAddress) throws MalformedURLException {
		String urlPath;
		VerifyUrlBuilder verifyBuilder = new VerifyUrlBuilder(this);
		verifyBuilder.setAppId("YOUR_CLIENT_ID");
		verifyBuilder.setLicenseKey(key);
		// The signature hashes appId, so setAppId must come first. setEmail runs before buildUrl,
		// which reads the stored domain.
		verifyBuilder.computeSignature(accountEmail, phoneNumber);
		verifyBuilder.setEmail(accountEmail);

		String responseResult = "";
		if (!(TextUtils.isEmpty(emailAddress))) {
			urlPath = verifyBuilder.buildUrlFor(emailAddress);
			URL url = new URL(urlPath);
			try {
				responseResult = fetchUrl(url);
			} catch (Exception exception) {
				// The query holds the license key, so only host and path are logged.
				Log.e(LicenseVerifier.LOG_TAG, "Exception urlPath:" + url.getHost() + url.getPath());
			}

			// An empty reply, such as an empty 200 body, is reported as "NETWORK_ERROR" so callers
			// treat it like a connection failure.
			if (responseResult.equals("")) {
				responseResult = "NETWORK_ERROR";
			}
		} else {
			verifyBuilder.buildUrl();
			urlPath = verifyBuilder.getUrl();
			URL url = new URL(urlPath);

			try {
				responseResult = fetchUrl(url);
			} catch (Exception exception) {
				Log.e(LicenseVerifier.LOG_TAG, "Exception urlPath:" + url.getHost() + url.getPath());
			}

			if (responseResult.equals("")) {
				responseResult = "NETWORK_ERROR";
			}
		}

		return responseResult;
	}

	private String fetchUrl(URL url) {
		HttpsURLConnection urlConnection = null;
		StringBuilder responseBuilder = new StringBuilder();

		try {
			// Only https URLs get a connection; with any other scheme the connection stays null,
			// the next call throws, and the catch yields "NETWORK_ERROR".
			if (url.getProtocol().toLowerCase().equals("https")) {
				urlConnection = (HttpsURLConnection) url.openConnection();
			}
			// A response code of -1, meaning the reply was not valid HTTP, prompts one fresh
			// connection attempt.
			if ((urlConnection.getResponseCode() == -1)
					&& (url.getProtocol().toLowerCase().equals("https"))) {
				urlConnection = (HttpsURLConnection) url.openConnection();
			}
			if (urlConnection != null) {
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] response = readStream(urlConnection.getInputStream());
					// The body is decoded with the platform default charset.
					responseBuilder.append(new String(response));
				} else {
					responseBuilder.append("NETWORK_ERROR");
				}

				urlConnection.disconnect();
			}
		} catch (Exception exception) {
			Log.d(LOG_TAG, "Exception - URL:" + url.getHost() + url.getPath());
			exception.printStackTrace();
			responseBuilder.append("NETWORK_ERROR");
		}

		return responseBuilder.toString();
	}
}
