/*
 * Finishes the Welcome activity when the dialog is clicked, whichever button was pressed.
 */
package com.dorrezo.hermes.ui;

import android.content.DialogInterface;

class WelcomeDeclineListener implements DialogInterface.OnClickListener {

    final Welcome welcome;

    WelcomeDeclineListener(Welcome welcome) {
        this.welcome = welcome;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        welcome.finish();
    }
}
