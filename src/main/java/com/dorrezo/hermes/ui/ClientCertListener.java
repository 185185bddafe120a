package com.dorrezo.hermes.ui;

import android.view.View;

class ClientCertListener implements View.OnClickListener {

    final Welcome welcome;

    ClientCertListener(Welcome welcome) {
        this.welcome = welcome;
    }

    public void onClick(View v) {
        welcome.certInstaller.show();
    }
}
