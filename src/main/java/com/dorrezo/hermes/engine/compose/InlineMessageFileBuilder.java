package com.dorrezo.hermes.engine.compose;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrezo.hermes.MessagingException;
import com.dorrezo.hermes.UriBody;
import com.dorrezo.hermes.engine.AttachmentContract;
import com.dorrezo.hermes.mime.Body;
import com.dorrezo.hermes.mime.MimeBodyPart;
import com.dorrezo.hermes.mime.MimeMessage;
import com.dorrezo.hermes.mime.MimeMultipart;
import com.dorrezo.hermes.mime.TextBody;

/**
 * A message whose body is the text plus an inline part (an iCalendar meeting request or reply,
 * with its own content type) as multipart/alternative, followed by the attachments of the stored
 * message when it has any.
 */
public class InlineMessageFileBuilder extends MessageFileBuilder {

    private final long rowId;

    private final String inlineMetaData;

    private final String mimeType;

    public InlineMessageFileBuilder(Context context, long rowId, String inlineMetaData,
            String mimeType) {
        super(context);
        this.rowId = rowId;
        this.inlineMetaData = inlineMetaData;
        this.mimeType = mimeType;
    }

    @Override
    protected Body createBody() throws MessagingException {
        MimeMultipart alternative = new MimeMultipart();
        alternative.setSubType("alternative");
        alternative.addPart(new MimeBodyPart(new TextBody(text), "text/plain"));
        if (inlineMetaData != null) {
            alternative.addPart(new MimeBodyPart(new TextBody(inlineMetaData),
                    mimeType != null ? mimeType : "text/calendar"));
        }

        MimeMultipart mixed = null;
        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(AttachmentContract.FILTER_URI, rowId),
                new String[] { "_display_name", "mime_type", "_data" }, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(2);
                    if (TextUtils.isEmpty(data)) {
                        continue;
                    }
                    if (mixed == null) {
                        mixed = new MimeMultipart();
                        mixed.addPart(new MimeBodyPart(alternative));
                    }
                    String fileName = MimeMessage.encodeParameter(cursor.getString(0));
                    MimeBodyPart part = new MimeBodyPart(new UriBody(Uri.parse(data), context));
                    part.setHeader("Content-Type",
                            String.format("%s; name=\"%s\"", cursor.getString(1), fileName));
                    part.setHeader("Content-Transfer-Encoding", "base64");
                    part.setHeader("Content-Disposition",
                            String.format("attachment; filename=\"%s\"", fileName));
                    mixed.addPart(part);
                }
            } finally {
                cursor.close();
            }
        }
        return (mixed != null) ? mixed : alternative;
    }
}
