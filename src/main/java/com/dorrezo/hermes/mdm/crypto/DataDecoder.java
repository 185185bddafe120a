package com.dorrezo.hermes.mdm.crypto;

import android.util.Base64;

/**
 * Base64 decoding of the encrypted MDM values.
 */
public class DataDecoder {

	public static byte[] decode(String data) throws DecodeException {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new DecodeException(e.getMessage());
		}
	}
}
