/*
 * Offers two reversible string transforms. encodeText/decodeText hide text with Base64 followed by
 * a character flip and reversal. encrypt/decrypt run AES with one fixed key built into the class
 * and carry the ciphertext as lowercase hex. Each method exactly undoes its partner, so stored
 * values must go back through the matching method. Cipher setup or padding failures in encrypt and
 * decrypt surface as JUnit assertion failures instead of checked exceptions.
 */
package com.dorrezo.hermes.engine;

import org.apache.commons.codec.binary.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import junit.framework.Assert;

public class CipherUtil {
    
    /**
     * A single key shared by every call, made from the bytes of a 16-character constant, which
     * gives a 128-bit AES key.
     */
    private static final SecretKeySpec KEY = 
        new SecretKeySpec("HermesEasStore16".getBytes(), "AES");
    
    public static String encodeText(String str) {
        byte[] output = Base64.encodeBase64(str.getBytes());
        String mystr = new String(output);        
        // bitwise XOR operation which will get everything reversed
        int len = mystr.length();
        // Each char is complemented with 0xffff and written to the mirrored position; for QQ==,
        // the Base64 of A, the result starts with = (0x3D) turned into 0xFFC2.
        char[] xor = new char[len];
        for (int i = 0; i < len; i++) {
            xor[len-i-1] = (char) (0xffff ^ mystr.charAt(i));
        }
        return String.valueOf(xor);
    }
    
    public static String decodeText(String str) {        
        // 'XOR' will revert everything back to normal
        int len = str.length();
        char[] revertxor = new char[len];
        for (int i = 0; i < len; i++) {
            revertxor[len-i-1] = (char) (0xffff ^ str.charAt(i));
        }
        // Complementing twice and reversing twice restore the Base64 text, which is then decoded
        // and turned into a String with the platform default charset.
        return new String(Base64.decodeBase64(String.valueOf(revertxor).getBytes()));
    }
    
    public static String encrypt(String input) {
        if (input == null)
            throw new NullPointerException("input string is null");

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            Assert.fail(e.getMessage());
        } catch (NoSuchPaddingException e) {
            Assert.fail(e.getMessage());
        }

        try {
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
        } catch (InvalidKeyException e) {
            Assert.fail(e.getMessage());
        }

        byte[] bytes = null;
        try {
            // Input bytes use the platform default charset, so decrypt must run under the same
            // charset to get the text back.
            bytes = cipher.doFinal(input.getBytes());
        } catch (IllegalBlockSizeException e) {
            Assert.fail(e.getMessage());
        } catch (BadPaddingException e) {
            Assert.fail(e.getMessage());
        }

        return toHex(bytes);
    }

    public static String decrypt(String input) {
        if (input == null)
            throw new NullPointerException("encrypted string is null");

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Assert.fail(e.getMessage());
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            Assert.fail(e.getMessage());
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, KEY);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            Assert.fail(e.getMessage());
        }

        byte[] bytes = null;
        try {
            bytes = cipher.doFinal(fromHex(input));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            Assert.fail(e.getMessage());
        } catch (BadPaddingException e) {
            e.printStackTrace();
            Assert.fail(e.getMessage());
        }

        return new String(bytes);
    }

    private static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF turns negative bytes into 128..255, and the leading 0 keeps each
            // byte at two digits: 0x0A gives 0a, and -1 gives ff.
            if ((buf[i] & 0x000000FF) < 0x10)
                result.append("0");
            result.append(Long.toString(buf[i] & 0x000000FF, 0x10));
        }
        return result.toString();
    }
    
    private static byte[] fromHex(String str) {
        // Reads two hex digits per byte, high digit first, so 3f gives 0x3F. An odd trailing
        // character is ignored, and a non-hex character throws NumberFormatException.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            byte high = Byte.parseByte(str.substring(i * 2, i * 2 + 1), 16);
            byte low = Byte.parseByte(str.substring(i * 2 + 1, i * 2 + 2), 16);
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }
}
