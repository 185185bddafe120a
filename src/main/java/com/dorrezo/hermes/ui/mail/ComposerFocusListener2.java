/*
 * When a recipient field gains focus, the cursor moves to the end of its text. The listener casts
 * the view to MultiAutoCompleteTextView, so it must only be attached to that type.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;
import android.widget.MultiAutoCompleteTextView;

class ComposerFocusListener2 implements View.OnFocusChangeListener {
	final Composer composer;
	
	ComposerFocusListener2(Composer composer) {
		this.composer = composer;
	}

	@Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Move the cursor to the end of the recipients
            final MultiAutoCompleteTextView tv = (MultiAutoCompleteTextView) v;
            tv.setSelection(tv.getText().length());
        }
        
    }
	
}
