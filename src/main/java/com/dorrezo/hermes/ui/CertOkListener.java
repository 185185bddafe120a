package com.dorrezo.hermes.ui;

import android.content.DialogInterface;

/**
 * Closing the certificate details returns to the SSL warning they were opened from.
 */
class CertOkListener implements DialogInterface.OnClickListener {

    final Welcome welcome;
    final Object certificates;

    CertOkListener(Welcome welcome, Object certificates) {
        this.welcome = welcome;
        this.certificates = certificates;
    }

    public void onClick(DialogInterface dialog, int which) {
        welcome.showSslWarning(certificates);
    }
}
