/*
 * Reads and writes name/value rows of the engine_settings table through a raw SQLiteDatabase.
 * setSettingValue calls getSettingId to choose between insert and update, which makes it an upsert
 * keyed by name. A missing row is reported as -1 for an id and as null for a value.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

final class EngineSettings implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.dorrezo.hermes.providers.email/engine_settings");

    public static long getSettingId(SQLiteDatabase sqLiteDatabase, String name) {
        // -1 stays the result when no row has this name or the query gives a null cursor, and
        // setSettingValue relies on that value.
        long id = -1;

        Cursor cursor = sqLiteDatabase.query("engine_settings",
                new String[]{_ID}, "name=?", new String[]{name}, null, null, null);

        if (cursor != null) {
            try {
                // Only the first matching row is read; any later rows with the same name are
                // ignored.
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }

        return id;
    }

    public static String getSettingValue(SQLiteDatabase sqLiteDatabase, String name) {
        // null comes back both when no row matches and when the stored value is SQL NULL, so
        // callers cannot tell the two apart.
        String value = null;

        Cursor cursor = sqLiteDatabase.query("engine_settings",
                new String[]{"value"}, "name=?", new String[]{name}, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }

        return value;
    }

    public static boolean setSettingValue(SQLiteDatabase sqLiteDatabase, String name, String value) {
        long id;

        boolean isSuccess = true;

        ContentValues values = new ContentValues();
        values.put("value", value);

        id = getSettingId(sqLiteDatabase, name);

        if (id == -1) {
            // The name is added only for the insert; for an update it serves as the key in the
            // where clause.
            values.put("name", name);
            id = sqLiteDatabase.insert("engine_settings", null, values);

            if (id == -1) {
                isSuccess = false;
            }
        } else {
            // An update that changes zero rows also counts as a failure.
            if (sqLiteDatabase.update("engine_settings", values, "name=?", new String[]{name}) <= 0) {
                isSuccess = false;
            }
        }

        return isSuccess;
    }
}
