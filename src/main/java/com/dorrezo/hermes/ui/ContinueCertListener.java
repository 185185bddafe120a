package com.dorrezo.hermes.ui;

import android.content.DialogInterface;

import com.dorrezo.hermes.engine.EngineLauncher;
import com.dorrezo.hermes.engine.HermesUtils;

import java.security.cert.X509Certificate;

/**
 * "Continue" on the SSL warning: trusts the server's certificate chain and verifies the account
 * again.
 */
class ContinueCertListener implements DialogInterface.OnClickListener {

    final Welcome welcome;
    final Object certificates;
    final EngineLauncher launcher;

    ContinueCertListener(Welcome welcome, Object certificates, EngineLauncher launcher) {
        this.welcome = welcome;
        this.certificates = certificates;
        this.launcher = launcher;
    }

    public void onClick(DialogInterface dialog, int which) {
        HermesUtils.installCertificates(welcome, (X509Certificate[]) certificates);
        welcome.submitAccount();
    }
}
