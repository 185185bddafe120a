/*
 * Groups ContentValues by item id: addValues appends each entry to the list stored under its key
 * and creates an empty ValuesList the first time a key is seen, so repeated ids keep every entry
 * in the order it was added.
 */
package com.dorrezo.hermes.providers;

import android.content.ContentValues;

import java.util.HashMap;

public final class ContentValuesMultiMap extends HashMap<String, ValuesList> {
    public void addValues(String itemId, ContentValues values) {
        ValuesList values1 = get(itemId);
        // A null itemId is a valid HashMap key, so values with a null id are grouped together
        // under it.
        if (values1 == null) {
            values1 = new ValuesList();
            put(itemId, values1);
        }
        values1.add(values);
    }
}
