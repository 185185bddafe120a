package com.dorrezo.hermes.mime;

import com.dorrezo.hermes.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A multipart body (mixed unless another subtype is set), its parts separated by a boundary.
 */
public class MimeMultipart implements Body {

    private final String boundary;

    private final ArrayList<MimeBodyPart> parts = new ArrayList<MimeBodyPart>();

    private String subType = "mixed";

    public MimeMultipart() {
        boundary = "----=_Part_" + UUID.randomUUID().toString().replace("-", "");
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void addPart(MimeBodyPart part) {
        parts.add(part);
    }

    public String getContentType() {
        return "multipart/" + subType + "; boundary=\"" + boundary + "\"";
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to write multipart", e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        for (MimeBodyPart part : parts) {
            MimeMessage.writeLine(out, "--" + boundary);
            part.writeTo(out);
            MimeMessage.writeLine(out, "");
        }
        MimeMessage.writeLine(out, "--" + boundary + "--");
    }
}
