/*
 * Stand-in for the PayPal Mobile Payments Library (MPL), which no package registry serves.
 * It only has the members the app calls, and it always answers unpaid: the library never
 * reports itself initialized and a checkout never completes as paid. Only a test's own call
 * (setLibraryInitializedForTest / setCheckoutPaidForTest) can change either answer.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {

    private static PayPal instance;
    private static boolean libraryInitialized;
    static boolean checkoutPaid;

    private final Context context;
    private final String appId;
    private final int server;
    private String language;
    private boolean shippingEnabled;
    private boolean dynamicAmountCalculationEnabled;

    private PayPal(Context context, String appId, int server) {
        this.context = context;
        this.appId = appId;
        this.server = server;
    }

    /** The instance made by initWithAppID, or null before it. */
    public static PayPal getInstance() {
        return instance;
    }

    public static PayPal initWithAppID(Context context, String appId, int server) {
        instance = new PayPal(context, appId, server);
        return instance;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setShippingEnabled(boolean shippingEnabled) {
        this.shippingEnabled = shippingEnabled;
    }

    public void setDynamicAmountCalculationEnabled(boolean dynamicAmountCalculationEnabled) {
        this.dynamicAmountCalculationEnabled = dynamicAmountCalculationEnabled;
    }

    /** The payment service is not reachable through this stand-in, so it is never ready. */
    public boolean isLibraryInitialized() {
        return libraryInitialized;
    }

    public CheckoutButton getCheckoutButton(Context context, int buttonType, int textType) {
        return new CheckoutButton(context);
    }

    /** An Intent for PayPalActivity, which finishes without payment (RESULT_CANCELED). */
    public Intent checkout(PayPalPayment payment, Context context) {
        Intent intent = new Intent(context, PayPalActivity.class);
        intent.putExtra(PayPalActivity.EXTRA_PAYMENT, payment);
        return intent;
    }

    /** Test-only: lets a test make isLibraryInitialized() answer true. */
    public static void setLibraryInitializedForTest(boolean initialized) {
        libraryInitialized = initialized;
    }

    /** Test-only: lets a test make the next checkouts finish with RESULT_OK. */
    public static void setCheckoutPaidForTest(boolean paid) {
        checkoutPaid = paid;
    }
}
