package com.dorrezo.hermes.ui;

import android.view.View;

/**
 * Leaving the user id field writes "domain/user" with a backslash, as "domain\\user".
 */
class UserIdFocusListener implements View.OnFocusChangeListener {

    final Welcome welcome;

    UserIdFocusListener(Welcome welcome) {
        this.welcome = welcome;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && welcome.userIdEditText.isEnabled()) {
            String userId = welcome.userIdEditText.getText().toString().trim();
            if (userId.indexOf('/') > 0) {
                welcome.userIdEditText.setText(userId.replace('/', '\\'));
            }
        }
    }
}
