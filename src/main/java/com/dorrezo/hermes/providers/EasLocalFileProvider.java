/*
 * Gives read-only access to locally stored message files through a content URI whose first path
 * segment holds the file's path and whose query string holds its MIME type. openFile accepts only
 * mode "r", and only for files whose canonical location lies under the app's internal or external
 * cache folder or the mailbox folder. query reports just a display name, taken from the URI's last
 * path segment. Inserts, updates and deletes are refused, and no state is kept between calls.
 */
package com.dorrezo.hermes.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.util.LocalFiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EasLocalFileProvider extends ContentProvider {
    
    /**
     * Appends the id as one more path segment to the base content URI; Uri.Builder encodes the
     * segment, so an id containing slashes stays a single segment.
     */
    public static Uri buildFileUri(String id) {
        return LocalFiles.contentUri.buildUpon().appendPath(id).build();
    }
    
    @Override
    public String getType(Uri uri) {
        // The query string, not the path, is taken as the MIME type: for a URI ending in
        // "?image/png" this returns "image/png", and with no query it returns an empty string
        // rather than null.
        String mime = uri.getQuery();
        if (null == mime) {
            return "";
        }
        return mime;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("Bad mode for " + uri + ": " + mode);
        }
        
        // Get the file location
        String path = uri.getPathSegments().get(0);
        // getPathSegments decodes each segment, so a first segment whose slashes were encoded
        // yields the whole absolute path; the folder check runs before the file is opened.
        if (!isMessageFile(new File(path))) {
            throw new FileNotFoundException("Not a message file: " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Only the copies that the app writes for viewing are served: files in its cache folders and
     * in the mailbox folder.
     */
    private boolean isMessageFile(File file) {
        // getExternalCacheDir can return null when external storage is unavailable, and the loop
        // below skips null entries.
        File[] folders = { getContext().getCacheDir(), getContext().getExternalCacheDir(),
                new File(AccountProvider.getMailboxDir()) };
        try {
            // The canonical form resolves ".", ".." and symbolic links before the prefix test, so
            // cache/../databases/x is judged by its real location. Appending the separator stops a
            // sibling such as "cache2" from matching "cache" and rejects the folder itself. Any
            // IOException while resolving counts as not allowed.
            String path = file.getCanonicalPath();
            for (File folder : folders) {
                if (folder != null && path.startsWith(folder.getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
        }
        return false;
    }
    
    /**
     * The provider only reads, so delete, insert and update all throw
     * UnsupportedOperationException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        // Nothing is prepared here, because every method works from the URI and the context alone.
        return true;
    }
    
    /* (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        
        // Only a null projection or one asking for exactly DISPLAY_NAME is accepted, since that is
        // the only column this cursor has.
        if (projection != null
                && (projection.length != 1 || !projection[0].equals(OpenableColumns.DISPLAY_NAME))) {
            throw new UnsupportedOperationException();
        }

        MatrixCursor cursor = new MatrixCursor(new String[] {
                OpenableColumns.DISPLAY_NAME
        });
        
        if (null != uri) {
            // The whole URI string is decoded and parsed again so that encoded slashes become real
            // separators. For .../%2Fdata%2Fcache%2Fphoto.jpg?image%2Fpng the last segment is
            // "photo.jpg", and the query part stays out of the name. A null URI gives an empty
            // cursor, and an empty last segment gives the name "UnKnown".
            String query = Uri.decode(uri.toString());
            if (!TextUtils.isEmpty(query)) {
                Uri parsedUri = Uri.parse(query);
                if (null != parsedUri) {
                    String filename = parsedUri.getLastPathSegment();
                    if (!TextUtils.isEmpty(filename)) {
                        cursor.addRow(new Object[] {filename});
                    } else {
                        cursor.addRow(new Object[] {"UnKnown"});
                    }
                }
            }
        }
        
        return cursor;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

}
