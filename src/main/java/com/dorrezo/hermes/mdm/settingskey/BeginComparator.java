package com.dorrezo.hermes.mdm.settingskey;

import android.content.ContentValues;

import java.util.Comparator;

/**
 * Sorts sync time ranges ascending by their Integer "begin".
 */
final class BeginComparator implements Comparator<ContentValues> {

    final SettingsImporter importer;

    BeginComparator(SettingsImporter importer) {
        this.importer = importer;
    }

    @Override
    public int compare(ContentValues lhs, ContentValues rhs) {
        int result = 0;
        if (lhs.getAsInteger("begin") > rhs.getAsInteger("begin")) {
            result = 1;
        } else if (lhs.getAsInteger("begin") < rhs.getAsInteger("begin")) {
            result = -1;
        }
        return result;
    }
}
