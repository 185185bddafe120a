package com.dorrezo.hermes.mime;

import com.dorrezo.hermes.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The content of a MIME part. writeTo writes it in the part's transfer encoding.
 */
public interface Body {

    InputStream getInputStream() throws MessagingException;

    void writeTo(OutputStream out) throws IOException, MessagingException;
}
