package com.dorrezo.hermes.ui;

import android.view.View;

class ManualSetupListener implements View.OnClickListener {

    final Welcome welcome;

    ManualSetupListener(Welcome welcome) {
        this.welcome = welcome;
    }

    public void onClick(View v) {
        welcome.onNextClicked();
    }
}
