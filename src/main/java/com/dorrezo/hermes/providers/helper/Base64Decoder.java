package com.dorrezo.hermes.providers.helper;

import android.util.Base64;

/**
 * The decoding step of Base64Codec, done by android.util.Base64 with the same flags.
 */
class Base64Decoder {
    final int flags;
    byte[] output;
    int outputLength;

    Base64Decoder(int flags, byte[] output) {
        this.flags = flags;
        this.output = output;
    }

    /** Decodes the whole input at once; false when it is not valid base64. */
    boolean process(byte[] input, int offset, int len, boolean finish) {
        byte[] decoded;
        try {
            decoded = Base64.decode(input, offset, len, flags);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (output == null || output.length < decoded.length) {
            output = new byte[decoded.length];
        }
        System.arraycopy(decoded, 0, output, 0, decoded.length);
        outputLength = decoded.length;
        return true;
    }
}
