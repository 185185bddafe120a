package com.dorrezo.hermes.ui;

import android.content.DialogInterface;

class ViewCertListener implements DialogInterface.OnClickListener {

    final Welcome welcome;
    final Object certificates;

    ViewCertListener(Welcome welcome, Object certificates) {
        this.welcome = welcome;
        this.certificates = certificates;
    }

    public void onClick(DialogInterface dialog, int which) {
        welcome.showCertificateDialog(certificates);
    }
}
