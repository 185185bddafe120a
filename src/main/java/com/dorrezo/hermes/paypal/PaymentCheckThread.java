package com.dorrezo.hermes.paypal;

class PaymentCheckThread extends Thread {
    
    final PaypalPaymentActivity activity;
    
    PaymentCheckThread(PaypalPaymentActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // SDK initialisation runs on this worker thread; only the handler touches the UI
        // afterwards.
        this.activity.initPaypalSdk();
        
        // Tell the handler whether the library is ready so the UI can be set up accordingly.
        if(com.paypal.android.MEP.PayPal.getInstance().isLibraryInitialized()) {
            // Codes 0 and 1 must match the cases in PaymentHandler.
            this.activity.callbackHandler.sendEmptyMessage(0);
        } else {
            this.activity.callbackHandler.sendEmptyMessage(1);
        }
    }

}
