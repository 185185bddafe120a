package com.dorrezo.hermes.engine.mime.codec.encoder;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The "Q" encoding of an RFC 2047 encoded word: space as '_', other special or non-printable
 * bytes as =XX. With replaceAll (a word inside a phrase) the punctuation of RFC 822 specials is
 * encoded too.
 */
public class QuotedPrintableEncoder extends FilterOutputStream {

    private static final String WORD_SPECIALS = "=_?\"#$%&'(),.:;<>@[\\]^`{|}~";

    private static final String TEXT_SPECIALS = "=_?";

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final String specials;

    public QuotedPrintableEncoder(OutputStream out, boolean replaceAll) {
        super(out);
        specials = replaceAll ? WORD_SPECIALS : TEXT_SPECIALS;
    }

    private static boolean needsQuoting(int c, String specials) {
        return c < 0x20 || c >= 0x7f || specials.indexOf(c) >= 0;
    }

    /** Length of the Q text for these bytes. */
    public static int encodedLength(byte[] b, boolean replaceAll) {
        String specials = replaceAll ? WORD_SPECIALS : TEXT_SPECIALS;
        int length = 0;
        for (byte value : b) {
            int c = value & 0xff;
            length += (c != ' ' && needsQuoting(c, specials)) ? 3 : 1;
        }
        return length;
    }

    @Override
    public void write(int b) throws IOException {
        int c = b & 0xff;
        if (c == ' ') {
            out.write('_');
        } else if (needsQuoting(c, specials)) {
            out.write('=');
            out.write(HEX[c >> 4]);
            out.write(HEX[c & 0x0f]);
        } else {
            out.write(c);
        }
    }
}
