package com.dorrezo.hermes.mdm.settingskey;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows the settings files by name, one row each.
 */
class SettingsFileAdapter extends ArrayAdapter {

    final SettingsFileListActivity activity;

    SettingsFileAdapter(Context context, SettingsFileListActivity activity, int layoutId, ArrayList items) {
        super(context, layoutId, items);
        this.activity = activity;
    }
}
