package com.dorrezo.hermes;

import android.content.Context;
import android.net.Uri;

import com.dorrezo.hermes.mime.Body;

import org.apache.james.mime4j.codec.Base64OutputStream;

import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A MIME body read from a content or file Uri (an attachment), written base64-encoded.
 */
public class UriBody implements Body {

    private final Uri uri;
    private final Context context;

    public UriBody(Uri uri, Context context) {
        this.uri = uri;
        this.context = context;
    }

    public InputStream getInputStream() throws MessagingException {
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            throw new MessagingException("cannot open " + uri, e);
        }
    }

    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = getInputStream();
        try {
            // close() writes the last group; the wrapper keeps it from closing out
            Base64OutputStream base64 = new Base64OutputStream(new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    flush();
                }
            });
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                base64.write(buffer, 0, n);
            }
            base64.close();
        } finally {
            in.close();
        }
    }
}
