package com.dorrezo.hermes.mdm.settingskey;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Collects imported settings values in one editor of the app's default preferences and writes
 * them with commit.
 */
public class PreferenceWriter {

    private final SharedPreferences.Editor editor;

    public PreferenceWriter(SharedPreferences preferences) {
        editor = preferences.edit();
    }

    /** The default preferences the screens read. */
    public static String getPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static int getPreferencesMode() {
        return Context.MODE_PRIVATE;
    }

    /**
     * Stores a JSON value under its own type; whole numbers within the int range as int, JSON
     * null removes the key.
     */
    public void put(String key, Object value) {
        if (value == null || value == JSONObject.NULL) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            long l = (Long) value;
            if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                editor.putInt(key, (int) l);
            } else {
                editor.putLong(key, l);
            }
        } else if (value instanceof Double || value instanceof Float) {
            editor.putFloat(key, ((Number) value).floatValue());
        } else {
            editor.putString(key, value.toString());
        }
    }

    public void commit() {
        editor.commit();
    }
}
