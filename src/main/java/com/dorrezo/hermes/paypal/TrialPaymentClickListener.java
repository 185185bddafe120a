/*
 * Opens PaypalPaymentActivity from the trial screen after refreshing its deviceIdAvailable flag.
 * When purchaseEnabled is false, as the expired-trial action sets it, the trial screen is closed
 * as well.
 */
package com.dorrezo.hermes.paypal;

import android.content.Intent;
import android.view.View;

class TrialPaymentClickListener implements View.OnClickListener {

		final TrialExpireActivity activity;
		
		TrialPaymentClickListener(TrialExpireActivity activity) {
			this.activity = activity;
		}
		
	    @Override
	    public void onClick(final View view) {
	    	this.activity.checkDeviceIds();
            Intent i = new Intent(this.activity, PaypalPaymentActivity.class);
            this.activity.startActivity(i);
            if (!activity.purchaseEnabled)
            	this.activity.finish();
	    }
	    
	}
