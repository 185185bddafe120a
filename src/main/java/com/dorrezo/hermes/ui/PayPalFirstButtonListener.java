/*
 * Forwards every click to PayPalSNActivity.handleFirstButton; the clicked view is not used.
 */
package com.dorrezo.hermes.ui;

import android.view.View;

class PayPalFirstButtonListener implements View.OnClickListener {

    final PayPalSNActivity activity;

    PayPalFirstButtonListener(PayPalSNActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(View v) {
        activity.handleFirstButton();
    }
}
