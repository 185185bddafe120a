package com.dorrezo.hermes.providers.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * Copies EAS contact columns into ContactsContract Data values.
 */
class FieldMapper {

    /** Copies srcKey of src to destKey of dest when it holds a non-empty value. */
    static void copy(ContentValues dest, ContentValues src, String destKey, String srcKey) {
        String value = src.getAsString(srcKey);
        if (!TextUtils.isEmpty(value)) {
            dest.put(destKey, value);
        }
    }

    /**
     * Copies srcKey of src to destKey of dest when src has the key and its value differs from
     * the destKey column of the current Data row; a null value clears the field.
     */
    static void copy(ContentValues dest, ContentValues src, Cursor current, String destKey, String srcKey) {
        if (!src.containsKey(srcKey)) {
            return;
        }
        String value = src.getAsString(srcKey);
        int index = current.getColumnIndex(destKey);
        String old = index < 0 ? null : current.getString(index);
        if (!TextUtils.equals(value, old)) {
            dest.put(destKey, value);
        }
    }
}
