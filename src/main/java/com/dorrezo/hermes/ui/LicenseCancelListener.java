package com.dorrezo.hermes.ui;

import android.content.DialogInterface;

/**
 * Cancelling the licence agreement (back key) declines it.
 */
class LicenseCancelListener implements DialogInterface.OnCancelListener {

    final Welcome welcome;

    LicenseCancelListener(Welcome welcome) {
        this.welcome = welcome;
    }

    public void onCancel(DialogInterface dialog) {
        welcome.finish();
    }
}
