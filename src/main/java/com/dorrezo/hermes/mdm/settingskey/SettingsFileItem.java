package com.dorrezo.hermes.mdm.settingskey;

import java.io.File;

/**
 * One settings file of the list: its name (shown) and the file.
 */
class SettingsFileItem {
    String name;
    File file;

    @Override
    public String toString() {
        return name;
    }
}
