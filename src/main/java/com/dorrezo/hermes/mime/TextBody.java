package com.dorrezo.hermes.mime;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A text body, written as UTF-8 in base64.
 */
public class TextBody implements Body {

    private final String text;

    public TextBody(String text) {
        this.text = (text != null) ? text : "";
    }

    private byte[] getBytes() {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(getBytes());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(Base64.encodeBase64Chunked(getBytes()));
    }
}
