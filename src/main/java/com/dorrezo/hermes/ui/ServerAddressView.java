package com.dorrezo.hermes.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Server address field of the account form. Once bound, every edit is handed to the setter,
 * which completes the address with the e-mail domain.
 */
public class ServerAddressView extends EditText {

    private TextWatcher watcher;

    public ServerAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void bindActivity(final ViewTextSetter setter) {
        if (watcher != null) {
            removeTextChangedListener(watcher);
        }
        watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                setter.setText(ServerAddressView.this, s);
            }
        };
        addTextChangedListener(watcher);
    }
}
