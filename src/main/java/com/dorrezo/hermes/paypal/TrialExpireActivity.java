/*
 * Shows the trial or purchase screen, with its title and text set by the intent action. The action
 * is a purchase option, an expired trial that clears purchaseEnabled, or a failed key check that
 * sets exitOnBack and shows the intent type as the error. The three buttons pass this activity to
 * listeners for PayPal payment, serial entry and the market. purchaseEnabled is read by
 * TrialPaymentClickListener, and exitOnBack by the back-key handling.
 */
package com.dorrezo.hermes.paypal;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.verify.DeviceIdentity;

public class TrialExpireActivity extends LockActivity{
	boolean purchaseEnabled;
	boolean exitOnBack;
	boolean deviceIdAvailable;    
    
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.trial_expire_view);
        String action = this.getIntent().getAction();
        this.purchaseEnabled = true;
        this.exitOnBack = false;
        this.deviceIdAvailable = true;
        // The action must be non-null, since equals is called on it. An unknown action keeps the
        // default title and the layout's text.
        if (action.equals("com.dorrezo.hermes.intent.action.PURCHASE_OPTION")) {
            this.setTitle(R.string.purchase_option);
            ((TextView) this.findViewById(R.id.trial_text)).setText(this.getString(R.string.purchase_key_comment));
        }
        else if (action.equals("com.dorrezo.hermes.intent.action.EXPIRE_TRIAL_VIEW"))
        {
            this.setTitle(R.string.trial_expire_title);
            this.purchaseEnabled = false;
        }
        else if (action.equals("com.dorrezo.hermes.intent.action.ACTION_CHECK_KEY"))
        {
            this.exitOnBack = true;
            this.setTitle(R.string.unlicensed_dialog_title);
            Intent iError = this.getIntent();
            if (iError != null)
            {
                // The error text is the intent's MIME type field, then a blank line and the
                // key_fail_comment string.
                String error_info = "Error:" + iError.getType()+"\n\n";
                error_info += this.getString(R.string.key_fail_comment);
                ((TextView) this.findViewById(R.id.trial_text)).setText(error_info);
            }
        }
        
        ((Button)this.findViewById(R.id.btn_go_paypal)).setOnClickListener(new TrialPaymentClickListener(this));
        ((Button)this.findViewById(R.id.btn_go_input_sn)).setOnClickListener(new TrialExpireClickListener(this));
        ((Button)this.findViewById(R.id.btn_go_market)).setOnClickListener(new GoMarketListener(this));
    }
    

    /**
     * Reads the phone number, and the device id only when the number is missing. deviceIdAvailable
     * ends true when a phone number exists and false otherwise.
     */
    boolean checkDeviceIds() {
        String deviceId = null;
        String phoneNumber = DeviceIdentity.getPhoneNumber(getApplicationContext());
        this.deviceIdAvailable = true;
        // Without a phone number, fall back to the device id
        if (phoneNumber == null) {
            this.deviceIdAvailable = false;
            deviceId = DeviceIdentity.getDeviceId(getApplicationContext());
        }
        if (deviceId == null || phoneNumber == null) {
               return false;
        }

        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful result for request 1001 closes this screen; every result is still passed to
        // the superclass.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
  
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) 
        {
        	case KeyEvent.KEYCODE_BACK: 
            {        		
            	// With exitOnBack set, the back key first leaves for the home screen; the event
            	// still reaches the superclass afterwards.
            	if (this.exitOnBack)
            		this.goToHome();
                break;
            }
        	default:
        		break;
        }

        return super.onKeyDown(keyCode, event);
    }  
    
    /**
     * Does nothing once the activity is finishing, so repeated back presses don't open home again.
     * Otherwise it opens the home screen as a new task, finishes, then calls restartPackage for
     * this package.
     */
    private void goToHome() {
        if (!isFinishing())
        {
            this.startActivity(new Intent(Intent.ACTION_MAIN)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addCategory(Intent.CATEGORY_HOME));
            this.finish();
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        }
    }

}
