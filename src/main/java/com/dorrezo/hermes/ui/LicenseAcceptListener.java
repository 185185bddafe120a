/*
 * Records acceptance of the license by setting preference_license_agreement to true in the default
 * shared preferences, whichever button was clicked.
 */
package com.dorrezo.hermes.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class LicenseAcceptListener implements DialogInterface.OnClickListener {

    final Welcome welcome;

    LicenseAcceptListener(Welcome welcome) {
        this.welcome = welcome;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(welcome);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preference_license_agreement", true);
        // commit writes synchronously, so the flag is stored before onClick returns.
        editor.commit();
    }
}
