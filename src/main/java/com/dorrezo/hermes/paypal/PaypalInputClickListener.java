/*
 * Click listener that forwards every click to PaypalInputSNActivity.validateAndSubmit and ignores
 * which view was clicked.
 */
package com.dorrezo.hermes.paypal;

import android.view.View;

class PaypalInputClickListener implements View.OnClickListener {
    
    final PaypalInputSNActivity activity;
    
    PaypalInputClickListener(PaypalInputSNActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        this.activity.validateAndSubmit();
    }

}
