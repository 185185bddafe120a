package com.dorrezo.hermes.ui;

import android.widget.CompoundButton;

/**
 * A client certificate is only sent over SSL, so turning SSL off turns it off too.
 */
class SslCheckListener implements CompoundButton.OnCheckedChangeListener {

    final Welcome welcome;

    SslCheckListener(Welcome welcome) {
        this.welcome = welcome;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked && welcome.clientCertCheckBox != null) {
            welcome.clientCertCheckBox.setChecked(false);
        }
    }
}
