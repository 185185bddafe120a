/*
 * Forwards every click to PayPalSNActivity.handleSecondButton; the clicked view is not used.
 */
package com.dorrezo.hermes.ui;

import android.view.View;

class PayPalSecondButtonListener implements View.OnClickListener {

    final PayPalSNActivity activity;

    PayPalSecondButtonListener(PayPalSNActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(View v) {
        activity.handleSecondButton();
    }
}
