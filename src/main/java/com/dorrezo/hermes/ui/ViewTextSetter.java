/*
 * Callback for putting a given text into a given view.
 */
package com.dorrezo.hermes.ui;

import android.view.View;

interface ViewTextSetter {
    public void setText(View v, CharSequence c);
}
