package com.dorrezo.hermes.mdm.crypto;

import android.text.TextUtils;

/**
 * An simple class for string content decryption.
 */
public class StringObfuscator {
	public static final String TAG = StringObfuscator.class.getSimpleName();
	// placeholder salt
	private final static byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0};

	/**
	 * Decrypts the specified string value.
	 * @param value the value to decrypt.
	 * @param key the key to use for decryption.
	 * @return the decrypted string value.
	 * @throws ObfuscationException if an error occurs in the process of
	 *             decryption.
	 */
	public static String decrypt(String value, String key) throws ObfuscationException {

		if (TextUtils.isEmpty(value)) {
			return "";
		}

		AesObfuscator obfuscator = new AesObfuscator(SALT, key);

		return obfuscator.decrypt(value);
	}

}
