package com.dorrezo.hermes.verify;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The purchased serial (computed from the buyer's e-mail address and the phone number or device
 * id) and the protection of the licence values kept in the preferences.
 */
public class PurchaseChecker {

	private static final String CHARSET = "UTF-8";

	/** Seeds the salt of the stored licence values. */
	private static final String SERIAL_SALT = "HermesLicenseSalt";

	/** The app's own key for its stored licence values. */
	private static final String STORE_SECRET = "HermesLicenseStore";

	private static final int SALT_LENGTH = 8;

	/** Marks a stored null, so that writing null clears a value. */
	private static final byte NULL_VALUE = 0;
	private static final byte STRING_VALUE = 1;

	/**
	 * The value in a form only decrypt reads back; a null value gives a token for null. The key
	 * (phone number or device id, may be null) seeds the token's salt.
	 */
	public static String encrypt(Context context, String value, String key) throws NoSuchAlgorithmException {
		try {
			byte[] salt = Arrays.copyOf(digest("SHA-1", SERIAL_SALT + (key == null ? "" : key)
					+ System.nanoTime()), SALT_LENGTH);
			byte[] plain;
			if (value == null) {
				plain = new byte[] { NULL_VALUE };
			} else {
				byte[] bytes = value.getBytes(CHARSET);
				plain = new byte[bytes.length + 1];
				plain[0] = STRING_VALUE;
				System.arraycopy(bytes, 0, plain, 1, bytes.length);
			}
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, salt).doFinal(plain);
			byte[] token = new byte[SALT_LENGTH + sealed.length];
			System.arraycopy(salt, 0, token, 0, SALT_LENGTH);
			System.arraycopy(sealed, 0, token, SALT_LENGTH, sealed.length);
			return Base64.encodeToString(token, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The value given to encrypt, or null for a stored null or a token that is not valid. */
	public static String decrypt(String token) {
		if (token == null) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(token, Base64.NO_WRAP);
			if (bytes.length <= SALT_LENGTH) {
				return null;
			}
			byte[] salt = Arrays.copyOf(bytes, SALT_LENGTH);
			byte[] plain = cipher(Cipher.DECRYPT_MODE, salt).doFinal(bytes, SALT_LENGTH, bytes.length - SALT_LENGTH);
			if (plain.length == 0 || plain[0] != STRING_VALUE) {
				return null;
			}
			return new String(plain, 1, plain.length - 1, CHARSET);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (GeneralSecurityException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * The 16-character serial of a purchase for this e-mail address and phone number (or device
	 * id).
	 */
	public static String computeCode(Context context, String email, String phoneNumber) throws NoSuchAlgorithmException {
		String message = serialSalt(context) + (email == null ? "" : email.trim().toLowerCase(Locale.US)) + "|"
				+ (phoneNumber == null ? "" : phoneNumber.trim());
		byte[] hash = digest("SHA-1", message);
		StringBuilder code = new StringBuilder(16);
		for (int i = 0; i < 8; i++) {
			int b = hash[i] & 0xff;
			if (b < 0x10) {
				code.append('0');
			}
			code.append(Integer.toHexString(b));
		}
		return code.toString().toUpperCase(Locale.US);
	}

	/**
	 * The vendor's serial salt is not part of this code: each install keeps a random salt of its
	 * own in its private preferences, so no serial can be worked out outside the app.
	 */
	private static synchronized String serialSalt(Context context) {
		android.content.SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("purchase_checker", Context.MODE_PRIVATE);
		String salt = prefs.getString("serial_salt", null);
		if (salt == null) {
			byte[] random = new byte[16];
			new java.security.SecureRandom().nextBytes(random);
			salt = Base64.encodeToString(random, Base64.NO_WRAP);
			prefs.edit().putString("serial_salt", salt).commit();
		}
		return salt;
	}

	/** Whether the serial is the one computeCode gives for this e-mail address and phone number. */
	public static boolean isValidKey(Context context, String serial, String email, String phoneNumber)
			throws NoSuchAlgorithmException {
		if (serial == null || email == null) {
			return false;
		}
		return computeCode(context, email, phoneNumber).equalsIgnoreCase(serial.trim());
	}

	/** Hands the key, in its encoded form (AmountCodec), to the callback. */
	public static void requestKey(String key, LicenseResultCallback callback) {
		callback.onResult(AmountCodec.encode(key));
	}

	private static Cipher cipher(int mode, byte[] salt) throws GeneralSecurityException {
		byte[] keyBytes;
		byte[] iv;
		try {
			byte[] secret = STORE_SECRET.getBytes(CHARSET);
			byte[] material = new byte[secret.length + salt.length];
			System.arraycopy(secret, 0, material, 0, secret.length);
			System.arraycopy(salt, 0, material, secret.length, salt.length);
			keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(material), 16);
			iv = MessageDigest.getInstance("MD5").digest(salt);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static byte[] digest(String algorithm, String text) throws NoSuchAlgorithmException {
		try {
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
