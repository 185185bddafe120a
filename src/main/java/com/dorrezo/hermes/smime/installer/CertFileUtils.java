package com.dorrezo.hermes.smime.installer;

import android.os.Environment;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the certificate installer and the certificate store.
 */
public class CertFileUtils {

	private static final String TAG = CertFileUtils.class.getSimpleName();

	private CertFileUtils() {
	}

	/**
	 * @return true when the file lies on the external storage (SD card)
	 */
	public static boolean isOnSdCard(File file) {
		if (file == null) {
			return false;
		}
		String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
		return file.getAbsolutePath().startsWith(sdCard);
	}

	/**
	 * @return the content of the file, or null when it cannot be read
	 */
	public static byte[] readFileBytes(File file) {
		try {
			return FileUtils.readFileToByteArray(file);
		} catch (IOException e) {
			Log.w(TAG, "cannot read " + file + ": " + e);
			return null;
		}
	}

	/**
	 * @return the content of the file, or null when it cannot be read
	 */
	public static byte[] readFile(File file) {
		return readFileBytes(file);
	}

	/**
	 * @return true when the file was deleted
	 */
	public static boolean deleteFile(File file) {
		return file != null && file.delete();
	}
}
