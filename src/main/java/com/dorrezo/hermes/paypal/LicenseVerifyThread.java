/*
 * Background thread for PaypalInputSNActivity that verifies a license key with a device identifier
 * and the market address text. It then hides the progress indicator and posts a success or error
 * display task to the UI thread.
 */
package com.dorrezo.hermes.paypal;

import com.dorrezo.hermes.verify.DeviceIdentity;
import com.dorrezo.hermes.verify.licensekey.LicenseKeyManager;

class LicenseVerifyThread extends Thread {
    
    final PaypalInputSNActivity activity;
    final String licenseKey;
    
    LicenseVerifyThread(PaypalInputSNActivity activity, String licenseKey) {
        this.activity = activity;
        this.licenseKey = licenseKey;
    }
    
    @Override
    public void run() {
        final String deviceId = DeviceIdentity.getPhoneNumber(this.activity.getApplicationContext());
        
        final String marketAddress = this.activity.marketAddressField.getText().toString().trim();
        final String error = new LicenseKeyManager(this.activity).verifyLicenseKey(this.licenseKey, marketAddress, deviceId); // call the activation method
        this.activity.hideProgress();
        // Any result other than the exact string OK is treated as an error and passed on to
        // ErrorDisplayTask.
        if (error.equals("OK")) { // we're activated.  Update the status
            this.activity.runOnUiThread(new SuccessDisplayTask(this));
        } else {
            this.activity.runOnUiThread(new ErrorDisplayTask(this, error));
        }
    }
}
