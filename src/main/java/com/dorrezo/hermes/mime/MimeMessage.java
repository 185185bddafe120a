package com.dorrezo.hermes.mime;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.MessagingException;
import com.dorrezo.hermes.RecipientType;

import org.apache.james.mime4j.codec.EncoderUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * An RFC 822 message for sending. writeTo writes the headers, then the body with its content
 * headers. A message built with bodyOnly writes only the body and its content headers (the part
 * that gets signed or encrypted); a message without a body writes only its header lines.
 */
public class MimeMessage {

    private final ArrayList<String[]> headers = new ArrayList<String[]>();

    private final boolean bodyOnly;

    private Body body;

    public MimeMessage() {
        this(false);
    }

    public MimeMessage(boolean bodyOnly) {
        this.bodyOnly = bodyOnly;
    }

    static void writeLine(OutputStream out, String line) throws IOException {
        out.write(line.getBytes("UTF-8"));
        out.write('\r');
        out.write('\n');
    }

    private void setHeader(String name, String value) {
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i)[0].equalsIgnoreCase(name)) {
                headers.remove(i);
            }
        }
        if (value != null) {
            headers.add(new String[] { name, value });
        }
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    private static String toHeaderValue(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            String personal = address.getPersonal();
            if (personal != null && personal.length() > 0) {
                sb.append(EncoderUtil.encodeAddressDisplayName(personal))
                        .append(" <").append(address.getAddress()).append('>');
            } else {
                sb.append(address.getAddress());
            }
        }
        return sb.toString();
    }

    public void setFrom(Address from) {
        setHeader("From", toHeaderValue(new Address[] { from }));
    }

    public void setRecipients(RecipientType type, Address[] addresses) {
        String name = "To";
        if (type == RecipientType.CC) {
            name = "Cc";
        } else if (type == RecipientType.BCC) {
            name = "Bcc";
        }
        setHeader(name, toHeaderValue(addresses));
    }

    public void setSubject(String subject) {
        setHeader("Subject", EncoderUtil.encodeIfNecessary(subject != null ? subject : "",
                EncoderUtil.Usage.TEXT_TOKEN, "Subject: ".length()));
    }

    public void setSentDate(Date date) {
        setHeader("Date", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(date));
    }

    public void setBody(Body body) {
        this.body = body;
    }

    /**
     * A header parameter value (a file name) as an RFC 2047 encoded word when it is not plain
     * ASCII.
     */
    public static String encodeParameter(String value) {
        if (value == null) {
            return "";
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c > 0x7e || c == '"') {
                return EncoderUtil.encodeEncodedWord(value, EncoderUtil.Usage.WORD_ENTITY);
            }
        }
        return value;
    }

    public void writeTo(OutputStream out) throws IOException, MessagingException {
        if (!bodyOnly) {
            for (String[] header : headers) {
                writeLine(out, header[0] + ": " + header[1]);
            }
        }
        if (body == null) {
            return;
        }
        if (body instanceof MimeMultipart) {
            writeLine(out, "Content-Type: " + ((MimeMultipart) body).getContentType());
        } else if (body instanceof TextBody) {
            writeLine(out, "Content-Type: text/plain; charset=utf-8");
            writeLine(out, "Content-Transfer-Encoding: base64");
        } else {
            writeLine(out, "Content-Type: application/octet-stream");
            writeLine(out, "Content-Transfer-Encoding: base64");
        }
        writeLine(out, "");
        body.writeTo(out);
    }
}
