/*
 * Stand-in for the PayPal Mobile Payments Library (MPL), which no package registry serves.
 * It always answers unpaid: this checkout screen finishes at once with RESULT_CANCELED,
 * unless a test's own call to PayPal.setCheckoutPaidForTest(true) asked for RESULT_OK.
 * Declare it in the app manifest to start it on a device.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {

    static final String EXTRA_PAYMENT = "com.paypal.android.MEP.PAYMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(PayPal.checkoutPaid ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
