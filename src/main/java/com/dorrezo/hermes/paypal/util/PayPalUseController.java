package com.dorrezo.hermes.paypal.util;

import android.content.Context;

public abstract class PayPalUseController {
    
    /**
     * Paypal util instance.
     */
    private static PayPalUseController instance;
    

    /**
     * static method to get the instance of the current(Paypal/ other) implementation for the usage.
     */
    public static PayPalUseController getInstance() {
        
       if(instance == null) {
           try {
               // Loaded by name so the implementation can be swapped; any reflection failure is
               // rethrown as IllegalStateException.
               instance = Class.forName("com.dorrezo.hermes.paypal.util.PayPalUseUtil")
                                                   .asSubclass(PayPalUseController.class)
                                                   .newInstance();
           } catch (Exception e) {
               throw new IllegalStateException(e);
           }
       }
       return instance;
     }
    
    
    /**
     * Re-inits the shared instance with this context on every call, then, on a failed check, shows
     * the expired screen and returns false.
     */
    public static boolean verifyLicense(Context context) {
       getInstance().init(context);
       boolean result = false;
       
       if(getInstance().checkLicense()) {
           result = true;
       } else {
           getInstance().showTrialExpired();
       }
       
       return result;
    }
    
    /**
     * Call this to initialise the PayPal/ other implementations.
     */
    public abstract void init(Context ctx);
    
    /**
     * Check the license for PayPal/ other implementations.
     */
    public abstract boolean checkLicense();
    
    /**
     * Calls the trial expired and displays the message for expired.
     */
    public abstract void showTrialExpired();
    
    /**
     * Launches the first screen for PayPal implementation.
     */
    public abstract void openPurchaseScreen(Context ctx);

    /**
     * Returns boolean based on whether product purchase is done or not.
     */
    public abstract boolean isPurchased();
    
    /**
     * Returns the boolean based on whether the user trial is expired or not.
     */
    public abstract boolean isTrialExpired();
    
}
