package com.dorrezo.hermes.mime;

import com.dorrezo.hermes.MessagingException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One part of a multipart body: its headers, a blank line, then the body.
 */
public class MimeBodyPart {

    private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

    private final Body body;

    public MimeBodyPart(Body body) {
        this(body, body instanceof TextBody ? "text/plain" : null);
    }

    /**
     * A text body gets a UTF-8 charset (unless the type names one) and base64 transfer encoding.
     */
    public MimeBodyPart(Body body, String mimeType) {
        this.body = body;
        if (body instanceof MimeMultipart) {
            setHeader("Content-Type", ((MimeMultipart) body).getContentType());
        } else if (mimeType != null) {
            if (body instanceof TextBody) {
                setHeader("Content-Type", mimeType.toLowerCase().contains("charset=")
                        ? mimeType : mimeType + "; charset=utf-8");
                setHeader("Content-Transfer-Encoding", "base64");
            } else {
                setHeader("Content-Type", mimeType);
            }
        }
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void writeTo(OutputStream out) throws IOException, MessagingException {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            MimeMessage.writeLine(out, header.getKey() + ": " + header.getValue());
        }
        MimeMessage.writeLine(out, "");
        if (body != null) {
            body.writeTo(out);
        }
    }
}
