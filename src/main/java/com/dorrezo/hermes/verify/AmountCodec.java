package com.dorrezo.hermes.verify;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The reversible form in which the payment amount and the purchased serial are held
 * (encode/decode are an inverse pair).
 */
public class AmountCodec {

	private static final String CHARSET = "UTF-8";

	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return Base64.encodeToString(value.getBytes(CHARSET), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The value encode was given, or null when the text is not an encoded value. */
	public static String decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		try {
			return new String(Base64.decode(encoded, Base64.NO_WRAP), CHARSET);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
