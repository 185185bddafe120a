package com.dorrezo.hermes.ui;

import android.content.DialogInterface;

/**
 * "Cancel" on the SSL warning: the server is not trusted and the form stays as it is.
 */
class CertCancelListener implements DialogInterface.OnClickListener {

    final Welcome welcome;

    CertCancelListener(Welcome welcome) {
        this.welcome = welcome;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
