package com.dorrezo.hermes.providers.helper;

import android.util.Base64;

/**
 * The encoding step of Base64Codec, done by android.util.Base64 with the same flags.
 */
class Base64Encoder {
    final int flags;
    final boolean usePadding;
    final boolean wrapLines;
    final boolean useCrlf;
    byte[] output;
    int outputLength;

    Base64Encoder(int flags, byte[] output) {
        this.flags = flags;
        this.output = output;
        usePadding = (flags & Base64.NO_PADDING) == 0;
        wrapLines = (flags & Base64.NO_WRAP) == 0;
        useCrlf = (flags & Base64.CRLF) != 0;
    }

    /** Encodes the whole input at once into output. */
    boolean process(byte[] input, int offset, int len, boolean finish) {
        byte[] encoded = Base64.encode(input, offset, len, flags);
        if (output == null || output.length < encoded.length) {
            output = new byte[encoded.length];
        }
        System.arraycopy(encoded, 0, output, 0, encoded.length);
        outputLength = encoded.length;
        return true;
    }
}
