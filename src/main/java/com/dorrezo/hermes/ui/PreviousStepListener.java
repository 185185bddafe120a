package com.dorrezo.hermes.ui;

import android.view.View;

class PreviousStepListener implements View.OnClickListener {

    final Welcome welcome;

    PreviousStepListener(Welcome welcome) {
        this.welcome = welcome;
    }

    public void onClick(View v) {
        welcome.goBack();
    }
}
