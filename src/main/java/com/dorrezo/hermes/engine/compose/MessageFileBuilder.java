package com.dorrezo.hermes.engine.compose;

import android.content.Context;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.MessagingException;
import com.dorrezo.hermes.RecipientType;
import com.dorrezo.hermes.mime.Body;
import com.dorrezo.hermes.mime.MimeMessage;
import com.dorrezo.hermes.mime.TextBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Builds an RFC 822 message into a temporary file of the cache directory. The caller owns the
 * file and deletes it.
 */
public class MessageFileBuilder {

    protected final Context context;

    private final MimeMessage message = new MimeMessage();

    private Address from;

    protected String text;

    public MessageFileBuilder(Context context) {
        this.context = context;
    }

    public void setFrom(String address) {
        from = new Address(address);
        message.setFrom(from);
    }

    /** Asks the recipient for a read receipt to the sender (setFrom first). */
    public void requestReadReceipt() {
        message.addHeader("Disposition-Notification-To", from.getAddress());
    }

    public void addHeader(String name, String value) {
        message.addHeader(name, value);
    }

    public void setRecipients(RecipientType type, Address[] addresses) {
        message.setRecipients(type, addresses);
    }

    public void setBody(String text) {
        this.text = text;
    }

    public void setSubject(String subject) {
        message.setSubject(subject);
    }

    protected Body createBody() throws MessagingException {
        return new TextBody(text);
    }

    public File build() throws MessagingException, IOException {
        message.addHeader("MIME-Version", "1.0");
        message.setSentDate(new Date());
        message.setBody(createBody());
        File file = File.createTempFile("rfc822Text", null, context.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            message.writeTo(out);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }
}
