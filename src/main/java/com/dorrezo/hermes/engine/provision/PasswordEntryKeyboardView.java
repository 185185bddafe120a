/*
 * A KeyboardView subclass that adds nothing, declared with the two constructors layout inflation
 * needs so the password screens can name it in their layouts.
 */
package com.dorrezo.hermes.engine.provision;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class PasswordEntryKeyboardView extends KeyboardView {

    public PasswordEntryKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordEntryKeyboardView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

}
