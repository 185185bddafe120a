package com.dorrezo.hermes.viewer.util;

import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;

import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Content-Transfer-Encoding decoding of message parts.
 */
public class MimeDecoder {

    /**
     * The decoded content of a part: base64 and quoted-printable are decoded, anything else is
     * passed through. Closing the result leaves the part's own stream open, since the parser
     * reads on after it.
     */
    public static InputStream decode(InputStream part, String transferEncoding) {
        InputStream in = new FilterInputStream(part) {
            @Override
            public void close() {
            }
        };
        if (transferEncoding != null) {
            String encoding = transferEncoding.trim();
            if (encoding.equalsIgnoreCase("base64")) {
                return new Base64InputStream(in);
            }
            if (encoding.equalsIgnoreCase("quoted-printable")) {
                return new QuotedPrintableInputStream(in);
            }
        }
        return in;
    }

    /** Writes the decoded part to path; false when the file cannot be written. */
    public static boolean saveToFile(InputStream part, String path, String transferEncoding, boolean inline) {
        InputStream in = decode(part, transferEncoding);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    /** The charset parameter of a content type, null when absent. */
    public static String getCharset(org.w3c.www.mime.MimeType type) {
        return type.getParameterValue("charset");
    }
}
