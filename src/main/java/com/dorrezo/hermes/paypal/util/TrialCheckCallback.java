/*
 * Callback that PayPalUseUtil.checkLicense hands to the license checker. It answers checkTrial
 * from the owner's 14-day trial window and ignores both arguments.
 */
package com.dorrezo.hermes.paypal.util;

import android.content.Context;

import com.dorrezo.hermes.verify.LicenseCheckCallback;
import com.dorrezo.hermes.verify.LicenseConfig;

class TrialCheckCallback implements LicenseCheckCallback{
    
    final PayPalUseUtil owner;
    
    TrialCheckCallback(PayPalUseUtil owner) {
        this.owner = owner;
    }

    @Override
    public boolean checkTrial(Context context, LicenseConfig license) {
        return owner.isTrialActive();
    }

}
