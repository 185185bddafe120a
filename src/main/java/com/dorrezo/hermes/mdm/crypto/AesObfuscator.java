/*
 * Decrypts strings with an AES key derived from a password and salt. The constructor runs the PBE
 * algorithm named by the first constant with 1024 iterations to get a 256-bit key, then prepares
 * CBC ciphers with a fixed IV. decrypt decodes its input with DataDecoder, decrypts it, and
 * accepts the plaintext only if it starts with the header, which is stripped.
 */
package com.dorrezo.hermes.mdm.crypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesObfuscator {
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	private final static String PBEWITHSHAAND256BITAESCBCBC_V = "PBEWITHSHAAND256BITAES-CBC-BC";
	private final static String AES_V = "AES";
	private final static String AESCBCPKCS5PADDING_V = "AES/CBC/PKCS5Padding";
	private final static String CHARSET_V = "UTF-8";
	private final static String HEADER_V = "mdm.AESObfuscator-1|";

	private static final byte[] IV = new byte[]{-30, -32, 117, -124, -69, 36, -99, -65, -63, -114, 116, -81, 7, -13,-111, -60};

	/**
	 * Constructs a new instance of the AES obfuscator.
	 */
	public AesObfuscator(byte[] salt, String password) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance(PBEWITHSHAAND256BITAESCBCBC_V);
			SecretKey keyTmp = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1024, 256 ));
			// The derived key bytes are rewrapped as a plain AES key so the AES/CBC/PKCS5Padding
			// cipher accepts it.
			SecretKey secretKey = new SecretKeySpec(keyTmp.getEncoded(), AES_V);
			encryptCipher = Cipher.getInstance(AESCBCPKCS5PADDING_V);
			encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));

			decryptCipher = Cipher.getInstance(AESCBCPKCS5PADDING_V);
			decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
		} catch (GeneralSecurityException e) {
			// Any missing algorithm or invalid key spec surfaces as an unchecked exception, so no
			// half-initialized instance is returned.
			throw new RuntimeException("Invalid environment", e);
		}

	}

	/**
	 * Decrypts the specified string.
	 * 
	 * @param encryptedData the data to decrypt.
	 * @return the decrypted string.
	 * @throws ObfuscationException if an error occurs in the process of
	 *             decryption.
	 */
	public String decrypt(String encryptedData) throws ObfuscationException {

		if (null == encryptedData) {
			return null;
		}

		try {
			byte[] bytes = DataDecoder.decode(encryptedData);

			// doFinal resets the cipher to its initialized state, so the same decryptCipher serves
			// repeated calls.
			String result = new String(decryptCipher.doFinal(bytes), CHARSET_V);
			// Output that decrypts without error but lacks the header at position 0 is rejected as
			// a wrong key or invalid data.
			if (result.indexOf(HEADER_V) != 0) {
				throw new ObfuscationException("Header not found (invalid data or key):" + encryptedData);
			}

			// A plaintext consisting only of the header returns an empty string.
			return result.substring(HEADER_V.length(), result.length());
		}
		catch (DecodeException dx) {
			throw new ObfuscationException(dx.getMessage() + ":" + encryptedData);
		}
		catch (IllegalBlockSizeException ibx) {
			throw new ObfuscationException(ibx.getMessage() + ":" + encryptedData);
		}
		catch (BadPaddingException bpx) {
			throw new ObfuscationException(bpx.getMessage() + ":" + encryptedData);
		}
		catch (UnsupportedEncodingException uex) {
			throw new RuntimeException("Invalid environment", uex);
		}
	}

}
