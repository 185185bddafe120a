package com.dorrezo.hermes.ui;

import android.view.View;

class NextStepListener implements View.OnClickListener {

    final Welcome welcome;

    NextStepListener(Welcome welcome) {
        this.welcome = welcome;
    }

    public void onClick(View v) {
        welcome.submitAccount();
    }
}
