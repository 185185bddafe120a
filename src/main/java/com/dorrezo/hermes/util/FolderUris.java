/*
 * Builds the email provider's folder URIs from one authority and one path segment. The result is a
 * base folders URI plus four variants, each ending in an extra root, filter, favorite or all
 * segment.
 */
package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

public class FolderUris implements BaseColumns {
    private static final String AUTHORITY = "com.dorrezo.hermes.providers.email";
    private static final String FOLDERS = "folders";
    private static final String FLAG_ROOT = "root";
    private static final String FLAG_FILTER = "filter";
    private static final String FLAG_FAVORITE = "favorite";
    private static final String FLAG_ALL = "all";

    public static final Uri folders =
            Uri.parse("content://" + AUTHORITY + "/" + FOLDERS);
    public static final Uri rootFolders =
            Uri.parse("content://" + AUTHORITY + "/" + FOLDERS
                      + "/" + FLAG_ROOT);
    public static final Uri filterFolders =
            Uri.parse("content://" + AUTHORITY + "/" + FOLDERS
                      + "/" + FLAG_FILTER);
    public static final Uri favoriteFolders =
            Uri.parse("content://" + AUTHORITY + "/" + FOLDERS
                      + "/" + FLAG_FAVORITE);
    public static final Uri allFolders =
            Uri.parse("content://" + AUTHORITY + "/" + FOLDERS
                      + "/" + FLAG_ALL);
}
