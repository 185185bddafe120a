package com.dorrezo.hermes.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

/**
 * The category switches of the general options (pref_category_enable_*): whether item
 * categories are shown for each folder kind.
 */
public class CategoryEnableSettingsActivity {

    /** The switch of a folder kind (2 mail, 4 calendar, 3 contacts, 5 tasks, 6 notes), or null. */
    static String keyFor(int folderKind) {
        switch (folderKind) {
        case 2:
            return "pref_category_enable_mail";
        case 3:
            return "pref_category_enable_contacts";
        case 4:
            return "pref_category_enable_calendar";
        case 5:
            return "pref_category_enable_tasks";
        case 6:
            return "pref_category_enable_notes";
        }
        return null;
    }

    /**
     * Sets the switches not yet set (by the user or an MDM import) once an account is activated:
     * mail items carry categories only from CATEGORIES_VERSION on, the other kinds always.
     */
    public static void applyCategorySettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        int[] kinds = { 2, 4, 3, 5, 6 };
        for (int kind : kinds) {
            String key = keyFor(kind);
            if (!prefs.contains(key)) {
                boolean enabled = true;
                if (kind == 2) {
                    try {
                        ProtocolVersion version = AccountProvider.getInstance(context).getProtocolVersion();
                        enabled = version != null && version.compareTo(ProtocolVersion.CATEGORIES_VERSION) >= 0;
                    } catch (AccountNotFoundException e) {
                        enabled = false;
                    }
                }
                editor.putBoolean(key, enabled);
            }
        }
        editor.commit();
    }
}
