package com.dorrezo.hermes.viewer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MessageLoaderTest {

    private static final String MESSAGE = "From: Ann Lee <ann@example.com>\r\n"
            + "To: bob@example.com, Carl <carl@example.com>\r\n"
            + "Subject: Quarterly report\r\n"
            + "Date: Tue, 2 Jan 2024 10:30:00 +0100\r\n"
            + "Message-ID: <m1@example.com>\r\n"
            + "MIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed; boundary=\"b1\"\r\n"
            + "\r\n"
            + "--b1\r\n"
            + "Content-Type: text/plain; charset=utf-8\r\n"
            + "\r\n"
            + "See <attached>\r\n"
            + "--b1\r\n"
            + "Content-Type: text/html; charset=utf-8\r\n"
            + "Content-Transfer-Encoding: quoted-printable\r\n"
            + "\r\n"
            + "<p>See the =3Cb=3Echart=3C/b=3E</p><img src=3D\"cid:logo@x\">\r\n"
            + "--b1\r\n"
            + "Content-Type: image/png; name=\"logo.png\"\r\n"
            + "Content-Transfer-Encoding: base64\r\n"
            + "Content-ID: <logo@x>\r\n"
            + "Content-Disposition: inline; filename=\"logo.png\"\r\n"
            + "\r\n"
            + "iVBORw0KGgo=\r\n"
            + "--b1\r\n"
            + "Content-Type: application/pdf; name=\"report.pdf\"\r\n"
            + "Content-Transfer-Encoding: base64\r\n"
            + "Content-Disposition: attachment; filename=\"report.pdf\"\r\n"
            + "\r\n"
            + "JVBERi0xLjQKJcOkw7w=\r\n"
            + "--b1--\r\n";

    // text and html as alternatives inside a mixed message, from a mailer that writes two-digit years
    private static final String NESTED = "From: Ann Lee <ann@example.com>\r\n"
            + "To: bob@example.com\r\n"
            + "Subject: Minutes\r\n"
            + "Date: Tue, 2 Jan 24 10:30:00 +0100\r\n"
            + "Message-ID: <m2@example.com>\r\n"
            + "MIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed; boundary=\"outer\"\r\n"
            + "\r\n"
            + "--outer\r\n"
            + "Content-Type: multipart/alternative; boundary=\"inner\"\r\n"
            + "\r\n"
            + "--inner\r\n"
            + "Content-Type: text/plain; charset=utf-8\r\n"
            + "\r\n"
            + "The minutes\r\n"
            + "--inner\r\n"
            + "Content-Type: text/html; charset=utf-8\r\n"
            + "\r\n"
            + "<p>The <b>minutes</b></p>\r\n"
            + "--inner--\r\n"
            + "--outer\r\n"
            + "Content-Type: application/pdf; name=\"minutes.pdf\"\r\n"
            + "Content-Transfer-Encoding: base64\r\n"
            + "Content-Disposition: attachment; filename=\"minutes.pdf\"\r\n"
            + "\r\n"
            + "JVBERi0xLjQKJcOkw7w=\r\n"
            + "--outer--\r\n";

    // loads the message as the reader does, saving its attachments into the mailbox folder
    private static MessageData load(String message) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mailbox");

        MessageLoader loader = MessageLoader.forFile(dir.getAbsolutePath(), false);
        loader.setSaveAttachments(true);
        loader.load(new ByteArrayInputStream(message.getBytes("UTF-8")));
        return loader.getMessage();
    }

    @Test
    public void messageWithBodiesAndAttachmentsIsLoadedAndAttachmentSaved() throws Exception {
        MessageData data = load(MESSAGE);

        assertEquals("Quarterly report", data.getSubject());
        assertEquals("ann@example.com", data.getFrom().getAddress());
        assertEquals("Ann Lee", data.getFrom().getPersonal());
        assertEquals(2, data.getTo().length);
        assertEquals("carl@example.com", data.getTo()[1].getAddress());
        assertEquals(1704187800000L, data.getDate().getTime());

        // the HTML body wins; its cid image points at the saved copy
        String body = data.getBody();
        assertTrue(body, body.startsWith("<p>See the <b>chart</b></p>"));
        assertFalse(body, body.contains("cid:"));
        assertTrue(body, body.contains("content://com.dorrezo.hermes.providers.localfile/"));

        assertTrue(data.hasAttachments());
        AttachmentList attachments = data.getAttachments();
        assertEquals(1, attachments.size());
        AttachmentList.Attachment pdf = attachments.get(0);
        assertEquals("report.pdf", pdf.fileName);
        assertEquals("application/pdf; name=\"report.pdf\"", pdf.mimeType);
        File saved = new File(pdf.filePath);
        assertEquals("%PDF-1.4\n%\u00e4\u00fc", FileUtils.readFileToString(saved, "UTF-8"));
        assertEquals(saved.length(), pdf.fileSize);
    }

    @Test
    public void nestedAlternativeMessageWithATwoDigitYearIsLoaded() throws Exception {
        MessageData data = load(NESTED);

        assertEquals(1704187800000L, data.getDate().getTime());
        assertTrue(data.getBody(), data.getBody().startsWith("<p>The <b>minutes</b></p>"));
        assertEquals(1, data.getAttachments().size());
        AttachmentList.Attachment pdf = data.getAttachments().get(0);
        assertEquals("minutes.pdf", pdf.fileName);
        assertEquals("%PDF-1.4\n%\u00e4\u00fc", FileUtils.readFileToString(new File(pdf.filePath), "UTF-8"));
    }
}
