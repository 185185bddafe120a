/*
 * Lists preference keys that enable each app section, plus two web view color keys, as one public
 * array.
 */
package com.dorrezo.hermes.mdm.settingskey;

public class PreferenceCategoryKeys {
    public static final String[] preferenceCategoryKeys = {
        "pref_category_enable_mail",
        "pref_category_enable_calendar",
        "pref_category_enable_contacts",
        "pref_category_enable_tasks",
        "pref_category_enable_notes",
        "webview_background_color",
        "webview_text_color",
    };
}
