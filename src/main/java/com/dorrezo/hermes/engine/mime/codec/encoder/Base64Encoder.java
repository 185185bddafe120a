package com.dorrezo.hermes.engine.mime.codec.encoder;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The "B" encoding of an RFC 2047 encoded word: base64 without line breaks, written on close.
 */
public class Base64Encoder extends FilterOutputStream {

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public Base64Encoder(OutputStream out) {
        super(out);
    }

    /** Length of the base64 text for these bytes. */
    public static int encodedLength(byte[] b) {
        return ((b.length + 2) / 3) * 4;
    }

    @Override
    public void write(int b) throws IOException {
        pending.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        pending.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        out.write(Base64.encodeBase64(pending.toByteArray()));
        pending.reset();
        super.close();
    }
}
