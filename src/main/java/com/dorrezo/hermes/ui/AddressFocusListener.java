package com.dorrezo.hermes.ui;

import android.text.TextUtils;
import android.view.View;

/**
 * Leaving the e-mail field fills an empty (editable) user id with the address.
 */
class AddressFocusListener implements View.OnFocusChangeListener {

    final Welcome welcome;

    AddressFocusListener(Welcome welcome) {
        this.welcome = welcome;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && welcome.userIdEditText != null && welcome.userIdEditText.isEnabled()
                && TextUtils.isEmpty(welcome.userIdEditText.getText())) {
            String email = welcome.addressEditText.getText().toString().trim();
            welcome.userIdEditText.setText(email);
        }
    }
}
