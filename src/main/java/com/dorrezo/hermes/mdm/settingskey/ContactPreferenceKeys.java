/*
 * Lists the single contact preference key name in a public array.
 */
package com.dorrezo.hermes.mdm.settingskey;

public class ContactPreferenceKeys {
    public static final String[] contactPreferenceKeys = {
            "file_as_key",
    };
}
