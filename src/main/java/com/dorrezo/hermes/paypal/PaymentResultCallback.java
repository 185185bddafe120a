/*
 * License result callback that stores the received key string in PaypalPaymentActivity's amount
 * field, replacing any earlier value.
 */
package com.dorrezo.hermes.paypal;

import com.dorrezo.hermes.verify.LicenseResultCallback;

class PaymentResultCallback implements LicenseResultCallback {

    final PaypalPaymentActivity activity;
    
    PaymentResultCallback(PaypalPaymentActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(String key) {
        this.activity.amount = key;
    }

}
