/*
 * Keeps a process-wide map from folder row ids to colors in front of the FolderColors table.
 * refreshCache clears the map and reloads every stored row; if the table yields nothing, it seeds
 * palette defaults for folders of folder_kind 4. getColor answers from the map and sends misses to
 * queryColor, which reads the table row or inserts and caches a palette default when no row
 * exists. setColor writes the table but only replaces map entries that already exist. The map is
 * created lazily under the class monitor, and each read or write of its contents is guarded by a
 * separate lock object.
 */
package com.dorrezo.hermes.providers.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dorrezo.hermes.providers.contract.FolderColors;
import com.dorrezo.hermes.util.EasCalendarFolders;

import java.util.HashMap;
import java.util.Map;

public class FolderColorCache {
    /**
     * Maps a Long folder row id to an Integer color. Not every folder is cached, so every lookup
     * must tolerate a miss and fall back to the table.
     */
    private static Map colorCache = null;

    /**
     * Guards the map contents, while getCache's lazy creation uses the class monitor instead, so
     * the two steps hold different locks.
     */
    private final static Object lock = new Object();

    public static synchronized Map getCache() {
        if (colorCache == null) {
            colorCache = new HashMap();
        }

        return colorCache;
    }

    /**
     * Clearing first means folders whose table rows are gone drop out of the map, and the reload
     * then refills it from the table alone.
     */
    public void refreshCache(ContentResolver resolver) {
        Map cache = getCache();
        clearCache(cache);

        Cursor cursor = null;

        try {
            cursor = resolver.query(FolderColors.CONTENT_URI, COLOR_PROJECTION, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column indexes follow COLOR_PROJECTION, so reordering that array would swap
                    // color and row id here.
                    int color = cursor.getInt(0);
                    int folderRowId = cursor.getInt(1);
                    putCached(folderRowId, cache, color);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Seeding runs only when the reload found no rows at all, not when just some folders lack
        // a color.
        if (isCacheEmpty(cache)) {
            // no colors cached. insert color for folders if there are
            // any

            insertMissingColors(resolver);
        }
    }

    /*
     * Inserts a default color for every folder with folder_kind 4.
     */
    private void insertMissingColors(ContentResolver resolver) {
        Cursor cursor = null;

        try {
            cursor = resolver.query(EasCalendarFolders.foldersUri,
                    new String[]{"_id"}, "folder_kind=4", null, null
                    );
            Map cache = getCache();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int folderRowid = cursor.getInt(0);
                    ContentValues values = new ContentValues();
                    int color = defaultColor(resolver, folderRowid);
                    values.put("folder_rowid", folderRowid);
                    values.put("color", color);
                    resolver.insert(FolderColors.CONTENT_URI, values);
                    putCached(folderRowid, cache, color);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A miss is signalled by -1 from lookupCached and falls through to queryColor, which goes to
     * the provider.
     */
    public int getColor(ContentResolver resolver, long folderRowid) {
        int result = lookupCached(new Long(folderRowid), getCache());

        if (result == -1) {
            return queryColor(resolver, folderRowid);
        }

        return result;
    }

    public final static int[] PALETTE = {
        -7355617, -16735489, -4061040, -4742400, -13712609, -40960, -14694447,
        -5550362, -14848, -8526989, -1703918, -16764673, -65386, -4412299,
        -9861530, -7262208, -8678145, -31796, -10534144, -16749568, -33154,
        -16619667, -2713857, -5395307, -11443944, -9109220, -11242635,
        -8372377, -2304174, -13650058, -6508674, -13740731, -5915226,
        -9109220, -8692644, -1891072, -5610673, -3355444, -11242635, -4210720,
        -10262905, -16765302, -6711143, -8372377, -9150587, -7798697,
        -10420087, -10550308, -2304174, -2309728, -6790106, -8093847,
        -11184811
    };

    /**
     * Picks a palette entry by row id modulo the 53-entry palette, e.g. row id 60 gives 60 % 53 =
     * 7, so PALETTE[7]; row id -1 returns 0 without touching the palette.
     */
    public static int defaultColor(ContentResolver resolver, long folderRowid) {
        if (folderRowid == -1) {
            return 0;
        }

        long index = folderRowid % PALETTE.length;

        return PALETTE[(int) index];
    }

    public final static String[] COLOR_PROJECTION = {
            "color", "folder_rowid"
    };

    /**
     * Reads the folder's single row: a found color is returned and only replaces an existing map
     * entry, while a missing row gets a palette default inserted into the table and added to the
     * map.
     */
    public static int queryColor(ContentResolver resolver, long folderRowid) {
        Map cache = getCache();
        Cursor cursor = null;

        try {
            cursor = resolver.query(FolderColors.CONTENT_URI, COLOR_PROJECTION, "folder_rowid"
                    + "=" + folderRowid, null, null
                    );

            // A null cursor skips both caching and inserting, so the next call for this folder
            // queries again.
            if (cursor == null) {
                return -4378369;
            }

            if (cursor.moveToFirst()) {
                int p = cursor.getInt(0);

                return updateCached(new Long(folderRowid), cache, p);
            }

            ContentValues values = new ContentValues();
            int default_ = defaultColor(resolver, folderRowid);
            values.put("folder_rowid", folderRowid);
            values.put("color", default_);
            resolver.insert(FolderColors.CONTENT_URI, values);

            return putCached(folderRowid, cache, default_);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean isCacheEmpty(Map cache) {
        synchronized (lock) {
            return cache.isEmpty();
        }
    }

    /**
     * Never adds a key, so the map does not grow here; the passed value is returned whether or not
     * it was stored.
     */
    private static int updateCached(Long folderRowid, Map cache, int val) {
        synchronized (lock) {
            if (cache.containsKey(folderRowid)) {
                cache.put(folderRowid, new Integer(val));
            }

            return val;
        }
    }

    private void clearCache(Map cache) {
        synchronized (lock) {
            cache.clear();
        }
    }

    /**
     * Returns -1 for a null map, a missing key or a null value.
     */
    private int lookupCached(Long folderRowid, Map cache) {
        synchronized (lock) {
            if (cache == null || !cache.containsKey(folderRowid)) {
                return -1;
            }

            Integer val = (Integer) (cache.get(folderRowid));

            return val == null ? -1 : val.intValue();
        }
    }

    /**
     * Unlike updateCached, this always inserts or overwrites, and it returns the color so callers
     * can return it directly.
     */
    private static int putCached(long folderRowid, Map cache, int color) {
        synchronized (lock) {
            cache.put(new Long(folderRowid), new Integer(color));

            return color;
        }
    }

    /**
     * The map changes before the table; if the folder has no table row, the update matches nothing
     * and no row is created.
     */
    public void setColor(ContentResolver resolver, long folderRowid, int color) {
        Map cache = getCache();

        updateCached(folderRowid, cache, color);

        ContentValues values = new ContentValues();
        values.put("color", color);

        String where = "folder_rowid" + "="
                + folderRowid;

        resolver.update(FolderColors.CONTENT_URI, values, where, null);
    }
}
