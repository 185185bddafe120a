/*
 * Records a message's attachments as content provider rows. The constructor deletes existing rows
 * for the message id, storeAttachment inserts a row and returns its id, and updateAttachmentSize
 * later writes the size and path. MessageData calls the update only for ids above zero.
 */
package com.dorrezo.hermes.viewer.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.AttachmentContract;
import com.dorrezo.hermes.engine.MimeTypes;

/**
 * 
 * saving attachments in the message-level
 * 
 */
public class ProviderMessage extends MessageData {

    private final Context context;
    private final long messageId;

    public ProviderMessage(Context ctx, long msgId, String path) {
        super(path, msgId);
        context = ctx;
        messageId = msgId;
        AttachmentContract.deleteMessageAttachments(context, messageId);
    }

    @Override
    protected long storeAttachment(String name, String contentId) {
        ContentValues cv = new ContentValues();
        cv.put("_display_name", name);
        cv.put("download_ongoing", 2);
        cv.put("content_id", contentId);
        cv.put("mime_type", TextUtils.isEmpty(name) ? null
                : MimeTypes.getMimeType("application/octet-stream", name));
        // Marked inline only when a content id is passed, as saveInlinePart does; saveAttachment
        // passes null.
        cv.put("is_inline", TextUtils.isEmpty(contentId) ? 0 : 1);
        cv.put("server_path", "");
        cv.put("message_id", messageId);
        // insert attachment to provider.
        Uri uri = AttachmentContract.insertAttachment(context, cv);
        // Returns -1 on a failed insert, so callers skip the size update and buildPath adds no id
        // prefix.
        long attachId = (uri != null) ? ContentUris.parseId(uri) : -1;
        return attachId;
    }

    @Override
    protected void updateAttachmentSize(String name, long attachmentId, long fileSize) {

        ContentValues cv = new ContentValues();
        // file size.
        cv.put("_size", fileSize);
        // Path is rebuilt from the id and name with buildPath, under the current cache directory.
        cv.put("_data", buildPath(attachmentId, name));
        // update attachment
        Uri uri = ContentUris.withAppendedId(AttachmentContract.CONTENT_URI, attachmentId);
        ContentResolver resolver = context.getContentResolver();
        resolver.update(uri, cv, null, null);
    }
}
