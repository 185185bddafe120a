/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.dorrezo.hermes.mdm.settingskey;

class SettingsKeyPlaceholder {
}
