/*
 * Click handler that switches the Welcome activity to the account details form. It sets the static
 * activation step to 1, then swaps in the add_account layout and title. Step and layout are both
 * in place before setupFormForStage runs.
 */
package com.dorrezo.hermes.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.dorrezo.hermes.R;

class AddAccountClickListener implements View.OnClickListener {

    final Welcome welcome;

    AddAccountClickListener(Welcome welcome) {
        this.welcome = welcome;
    }
    
    public void onClick(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(welcome);
        int licenseStatus = prefs.getInt("license_status", -3);
        // display account details form
        Welcome.activationStep = 1;
        welcome.setTitle(R.string.account_label);
        welcome.setContentView(R.layout.add_account);
        welcome.setupFormForStage();
    }
}
