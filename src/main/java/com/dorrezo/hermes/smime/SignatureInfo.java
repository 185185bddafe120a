package com.dorrezo.hermes.smime;

import android.content.Context;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The signer certificate of a verified S/MIME message. The verification writes the signed content
 * of a message into its signed-data file in the cache and the signer certificate as PEM beside it
 * ("<file>.pem").
 */
public class SignatureInfo {

	private static final String TAG = SignatureInfo.class.getSimpleName();

	private SignatureInfo() {
	}

	/**
	 * @return the PEM text of the file, or null when it is missing or unreadable
	 */
	public static String readCertificate(File pem) {
		if (pem == null || !pem.exists()) {
			return null;
		}
		try {
			return FileUtils.readFileToString(pem, "US-ASCII");
		} catch (IOException e) {
			Log.w(TAG, "cannot read " + pem + ": " + e);
			return null;
		}
	}

	/** The signed-data file of the message in the cache (which may not exist). */
	static File signedDataFile(Context context, long itemRowId) {
		return new File(context.getCacheDir(), NativeSMIME.smimeName(itemRowId) + ".signed");
	}

	/**
	 * @return the cached signed-data file of the message, or null when there is none
	 */
	public static File getSignedDataFile(Context context, long itemRowId) {
		File file = signedDataFile(context, itemRowId);
		return file.exists() ? file : null;
	}
}
