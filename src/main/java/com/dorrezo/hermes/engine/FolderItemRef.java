package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.dorrezo.hermes.util.ProviderUtils;

/**
 * The folder id and server item id of one local item row.
 */
final class FolderItemRef {

    long rowId;

    String folderId;

    String itemId;

    /**
     * Reads folder_id and item_id of the row rowId of the given kind; null when there is no such
     * row.
     */
    static FolderItemRef loadByRowId(ContentResolver resolver, int folderKind, long rowId) {
        Uri uri = ProviderUtils.getSourceUri(folderKind);
        if (uri == null) {
            return null;
        }
        Cursor cursor = resolver.query(ContentUris.withAppendedId(uri, rowId),
                new String[] { "folder_id", "item_id" }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    FolderItemRef ref = new FolderItemRef();
                    ref.rowId = rowId;
                    ref.folderId = cursor.getString(0);
                    ref.itemId = cursor.getString(1);
                    return ref;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
