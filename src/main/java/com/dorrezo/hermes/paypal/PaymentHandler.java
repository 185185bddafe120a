/*
 * Handler for PaypalPaymentActivity's readiness message. It always dismisses the progress dialog
 * first; what 0 sets up the checkout button, what 1 shows a failure, and other codes do nothing
 * more.
 */
package com.dorrezo.hermes.paypal;

import android.os.Handler;
import android.os.Message;

class PaymentHandler extends Handler {
    
    final PaypalPaymentActivity activity;
    
    PaymentHandler(PaypalPaymentActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        this.activity.progressDialog.dismiss();
        switch(msg.what) {
            case 0:
                this.activity.setupCheckoutButton();
                break;
            case 1:
                this.activity.showFailure();
                break;
            default:
                break;
        }
    }

}
