/*
 * Gives static access to attachment rows of the email content provider: each getter queries one
 * column of one attachment URI, reads the first row and closes the cursor, while other helpers
 * insert, delete and build attachment URIs. Lookups differ on a missing row: getMessageId and
 * isInline throw IllegalStateException, the string getters return null and the size getters return
 * 0. The image helpers turn a stream into a Bitmap only for image MIME types. resolveFile chooses
 * between the stored _data value and a raw URI, depending on whether server_path is set.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dorrezo.hermes.engine.protocol.model.attachment.AttachmentMethod;

import java.io.InputStream;

public final class AttachmentContract implements BaseColumns {
    /**
     * Base URI for single attachments; appending an id gives the row URI that every per-attachment
     * getter queries.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.dorrezo.hermes.providers.email/attachments");
    public static final Uri FILTER_URI = Uri
            .parse("content://com.dorrezo.hermes.providers.email/attachments/filter");
    /**
     * deleteMessageAttachments appends a message id to this URI, so one delete call covers all
     * attachments of that message.
     */
    public static final Uri MESSAGE_URI = Uri
            .parse("content://com.dorrezo.hermes.providers.email/attachments/message");
    
    /**
     * Plain int copies of the AttachmentMethod codes, for callers that store or compare the raw
     * column value.
     */
    public static final int METHOD_NORMAL = AttachmentMethod.NORMAL.getValue();
    public static final int METHOD_EMBEDDED_MESSAGE = AttachmentMethod.EMBEDDED_MESSAGE.getValue();
    public static final int METHOD_OLE = AttachmentMethod.OLE.getValue();
    
    static long getMessageId(ContentResolver resolver, long attachmentId) {
        Cursor c =
                resolver.query(ContentUris.withAppendedId(CONTENT_URI, attachmentId),
                        new String[] {
                            "message_id"
                        }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        // Reached both when the cursor is null and when it has no row, so callers never get a
        // default message id.
        throw new IllegalStateException("attachment not found:" + attachmentId);
    }

    static String getServerPath(ContentResolver resolver, long attachmentId) {
        Cursor c =
                resolver.query(ContentUris.withAppendedId(CONTENT_URI, attachmentId),
                        new String[] {
                            "server_path"
                        }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return null;
    }

    public static String getDisplayName(ContentResolver resolver, long attachmentId) {
        Cursor c =
                resolver.query(ContentUris.withAppendedId(CONTENT_URI, attachmentId),
                        new String[] {
                            "_display_name"
                        }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return null;
    }

    static boolean isInline(ContentResolver resolver, long attachmentId) {
        Cursor c =
                resolver.query(ContentUris.withAppendedId(CONTENT_URI, attachmentId),
                        new String[] {
                            "is_inline"
                        }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Only a stored 1 counts as inline; 0 or any other value gives false.
                    return c.getInt(0) == 1;
                }
            } finally {
                c.close();
            }
        }
        throw new IllegalStateException("attachment not found:" + attachmentId);
    }

    /**
     * Collects the ids of the given message's inline attachments whose _data is still null, that
     * is, with no local content yet. Returns null rather than an empty array when nothing matches
     * or the query fails, so callers must check for null.
     */
    static long[] getPendingInlineIds(ContentResolver resolver, long messageId) {
        long[] attachmentIds = null;
        Cursor c =
                resolver.query(CONTENT_URI, new String[] {
                    "_id"
                }, "message_id=" + messageId + " AND (_data IS NULL AND is_inline=1)", null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // The array is sized from the row count, and the loop steps the cursor once
                    // per slot, starting from the first row.
                    attachmentIds = new long[c.getCount()];
                    for (int i = 0; i < attachmentIds.length; i++) {
                        attachmentIds[i] = c.getLong(0);
                        c.moveToNext();
                    }
                }
            } finally {
                c.close();
            }
        }
        return attachmentIds;
    }

    /**
     * Sums _size over the same pending-inline selection as getPendingInlineIds; three matches of
     * 100, 200 and 50 bytes give 350, and no matches give 0.
     */
    public static long getPendingInlineSize(ContentResolver resolver, long messageId) {
        long size = 0;
        Cursor c =
                resolver.query(CONTENT_URI, new String[] {
                    "_size"
                }, "message_id=" + messageId + " AND (_data IS NULL AND is_inline=1)", null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        size += c.getLong(0);
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
        return size;
    }

    public static long getSize(ContentResolver resolver, long attachmentId) {
        long size = 0L;
        Cursor c =
                resolver.query(ContentUris.withAppendedId(CONTENT_URI, attachmentId),
                        new String[] {
                            "_size"
                        }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    size = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        return size;
    }
    
    static String getContentId(ContentResolver resolver, long attachmentId) {
        String contentId = null;
        Cursor c =
                resolver.query(ContentUris.withAppendedId(CONTENT_URI, attachmentId),
                        new String[] {
                            "content_id"
                        }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    contentId = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return contentId;
    }

    static Bitmap decodeIfImage(String mimeType, InputStream inputStream) {
        return matchesMime(mimeType, "image/*") ? decodeBitmap(inputStream) : null;
    }

    private static boolean matchesMime(String type, String pattern) {
        return type.matches(pattern.replaceAll("\\*", "\\.\\*"));
    }

    /**
     * Returns null when BitmapFactory cannot decode the data or when decoding throws, including
     * OutOfMemoryError, so a large image fails quietly instead of ending the process.
     */
    static Bitmap decodeBitmap(InputStream inputStream) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static void deleteMessageAttachments(Context context, long messageId) {
        context.getContentResolver().delete(
                ContentUris.withAppendedId(AttachmentContract.MESSAGE_URI, messageId), null, null);
    }

    public static Uri insertAttachment(Context context, ContentValues values) {
        return context.getContentResolver().insert(CONTENT_URI, values);
    }
    
    public static String buildCacheKey(Uri uri, String fileName) {
        // Prefixes the file name with the id from the URI's last segment; an attachment URI ending
        // in 42 and a.jpg give 42_a.jpg.
        return String.valueOf(ContentUris.parseId(uri)) + "_" + fileName;
    }
    
    /**
     * Reads _data and server_path of the given attachment. With no server_path, _data is itself
     * parsed as the file URI; otherwise _data is taken as a file name, and a RAW URI is built from
     * it and the id of attachmentUri. A null cursor or an empty result throws
     * IllegalStateException.
     */
    public static Uri resolveFile(Context context, Uri attachmentUri) {
        Cursor c = context.getContentResolver().query(attachmentUri, new String[] { "_data", "server_path" }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    if (c.getString(1) == null) {
                        return Uri.parse(c.getString(0));
                    } else {
                        return buildRawUri(ContentUris.parseId(attachmentUri), c.getString(0));
                    }
                }
            } finally {
                c.close();
            }
        }
        throw new IllegalStateException("Invalid uri:" + attachmentUri);
    }
    
    public static Uri buildRawUri(long msgId, String fileName) {
        // Produces CONTENT_URI/<msgId>/<fileName>/RAW; for example, 7 and doc.pdf give
        // .../attachments/7/doc.pdf/RAW.
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(msgId)).appendPath(fileName).appendPath("RAW").build();
    }
    
    public static Uri buildFilterUri(long attachId) {
        return ContentUris.withAppendedId(FILTER_URI, attachId);
    }
}
