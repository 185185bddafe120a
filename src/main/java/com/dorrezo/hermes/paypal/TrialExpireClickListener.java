/*
 * Click listener that starts PaypalInputSNActivity for result with request code 1001. It adds the
 * device-id action only when no device id was found.
 */
package com.dorrezo.hermes.paypal;

import android.content.Intent;
import android.view.View;

class TrialExpireClickListener implements View.OnClickListener {

    final TrialExpireActivity activity;
    
    TrialExpireClickListener(TrialExpireActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Runs first so deviceIdAvailable is current when the intent is built.
        this.activity.checkDeviceIds();
        
        final Intent intent = new Intent(this.activity, PaypalInputSNActivity.class);
        if (!this.activity.deviceIdAvailable) {
            intent.setAction("com.dorrezo.hermes.intent.action.ACTION_DEVICE_ID");
        }
        this.activity.startActivityForResult(intent, 1001);
    }

}
