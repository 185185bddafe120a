/*
 * Forwards a newly chosen download-size preference value, as a string, to the receiving settings
 * screen and accepts the change.
 */
package com.dorrezo.hermes.ui.mail;

import android.preference.Preference;

class ReceivingPreferenceChangeListener implements Preference.OnPreferenceChangeListener
{
    final ReceivingSettings settings;
    
    ReceivingPreferenceChangeListener(ReceivingSettings settings)
    {
        this.settings = settings;
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // newValue must not be null, because toString is called on it directly.
        final String summary = newValue.toString();

        // Set summary to be the user-description for the selected value
        settings.onDownloadSizeChanged(summary);
        // Returning true lets the preference store the new value.
        return true;
    }
}
