/*
 * Lets a user register a license by entering an email and a serial. It runs either as a purchase,
 * showing the phone number, or, when started with the device-id action, showing the device id. On
 * submit, validateFields requires a non-empty email and a serial of 12 or 16 characters once
 * dashes are removed. A 12-character serial is checked on a LicenseVerifyThread behind a progress
 * dialog, while a 16-character one is verified by LicenseKeyManager on the calling thread. Results
 * are reported through showSuccessDialog and showErrorDialog, which the package's display tasks
 * also call through the thread's activity.
 */
package com.dorrezo.hermes.paypal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.verify.DeviceIdentity;
import com.dorrezo.hermes.verify.licensekey.LicenseKeyManager;

public class PaypalInputSNActivity extends LockActivity {
    
    AlertDialog dialog;
    View.OnFocusChangeListener focusListener = new SerialNumberFormatListener(this);
    EditText marketAddressField;
    EditText snField;
    
    /**
     * True unless the intent action is the device-id action; it decides whether the phone number
     * or the device id fills the phone field.
     */
    private boolean isPurchaseFlow;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.enter_sn);
        setContentView(R.layout.paypal_input_view);
        createProgressDialog();
        String action = getIntent().getAction();
        isPurchaseFlow = true;
        // The literal comes first, so a null action leaves the purchase flow on instead of
        // throwing.
        if ("com.dorrezo.hermes.intent.action.ACTION_DEVICE_ID".equals(action)) {
        	isPurchaseFlow = false;
        }
        TextView phoneNumberTitleView = (TextView) findViewById(R.id.title_phone_number);
        EditText phoneView = (EditText) findViewById(R.id.edit_phonw_number);
        marketAddressField = (EditText) findViewById(R.id.edit_market_address);
        snField = (EditText) findViewById(R.id.edit_sn_number);
        snField.setOnFocusChangeListener(focusListener);
        if (isPurchaseFlow) {
        	String s = DeviceIdentity.getPhoneNumber(getApplicationContext());
        	phoneView.setText(s);
        } else {
        	phoneNumberTitleView.setText(R.string.device_id);
        	String s = DeviceIdentity.getDeviceId(getApplicationContext());
        	phoneView.setText(s);
        }
        Button purchasebutton = (Button) findViewById(R.id.check_paypal_btn);
        purchasebutton.setOnClickListener(new PaypalInputClickListener(this));
    }
   
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Runs only after validateFields passes, which already limits the dash-free serial to 12 or 16
     * characters. The serial is then routed by length: 1234-5678-9ABC (12) goes to the background
     * check and 1234-5678-9ABC-DEF0 (16) to online verification.
     */
    final void validateAndSubmit() {
        if (validateFields()) {
            String snNumber = snField.getText().toString();

            String userInput = "";
            for (int i = 0; i < snNumber.length(); i++) {
                if (snNumber.charAt(i) != '-')
                    userInput += snNumber.charAt(i);
            }

            int count = userInput.length();
            if (count == 12) {
                this.startLicenseCheck(userInput);                        
            }
            else if(count == 16)
            {                
                this.verifyLicense(userInput);
            }
        }
        
    }
    
    /**
     * Shows the progress dialog before starting LicenseVerifyThread with this activity and the
     * 12-character serial, so the check runs on its own thread.
     */
    protected void startLicenseCheck(final String input) {
        showProgress();
        Thread thread = new LicenseVerifyThread(this, input);
        thread.start();
    }

    /**
     * Verifies a 16-character serial against the trimmed email and the device phone number,
     * synchronously on the caller's thread. It shows the success dialog, or the default failure
     * message on failure.
     */
    private void verifyLicense(final String sn)
    {
        String email = marketAddressField.getText().toString().trim();
        String phonenumber = DeviceIdentity.getPhoneNumber(getApplicationContext());
        LicenseKeyManager keyManager = new LicenseKeyManager(this);
        boolean success = keyManager.verifyKeyOnline(email, phonenumber, sn);
        if (success)
        {
            this.showSuccessDialog();
        }
        else
        {
            this.showErrorDialog("");
        }
    }

    /**
     * An empty argument selects the sn_fail string and any other text is shown as given; a null
     * argument makes equals throw.
     */
    final void showErrorDialog(final String secondMessage) {
        String message;
        if (secondMessage.equals("")) {
            message = this.getResources().getString(R.string.sn_fail);
        } else {
            message = secondMessage;
        }
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, null)
                .setMessage(message).create().show();

    }
    
    /**
     * Checks the email only for being non-empty, then the serial length. On the first failure it
     * shakes that field, shows its alert, moves focus there and returns false.
     */
    private boolean validateFields() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        boolean isValid = false;

        // Check email
        if (marketAddressField.getText().toString().length() == 0) {
            marketAddressField.startAnimation(shake);
            showFieldError(marketAddressField);
            marketAddressField.requestFocus();
            return false;
        }
        String snNumber = snField.getText().toString();

        String userInput = "";
        for (int i = 0; i < snNumber.length(); i++) {
            if (snNumber.charAt(i) != '-')
                userInput += snNumber.charAt(i);
        }

        
        int count = userInput.length();
        // Only 12 or 16 characters pass after dashes are removed, so 1234-5678-9ABC passes and
        // 1234-5678 fails.
        if (count != 12 && count != 16)
        {
            snField.startAnimation(shake);
            showFieldError(snField);
            snField.requestFocus();
            return false;
        }
        isValid = true;

        return isValid;
    }
    
    /**
     * The serial field gets the serial hint, and any other view gets the email hint.
     */
    private void showFieldError(View view) {
        final int messageId;
        if (view.equals(snField)) {
            messageId = R.string.plz_check_sn;
        } else {
            messageId = R.string.alert_check_email_addr;
        }
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, null)
                .setMessage(messageId).create().show();
    }
    
    /**
     * Keeps the dialog in the dialog field. Its OK button runs PaypalInputDoneListener and its key
     * events go to BackKeyDismissListener, both built with this activity.
     */
    final void showSuccessDialog() {
        String alertMsg = this.getResources().getString(R.string.sn_sucess);

        dialog = (new AlertDialog.Builder(this))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(alertMsg)
                .setOnKeyListener(new BackKeyDismissListener(this))
                .setPositiveButton(android.R.string.ok,
                        new PaypalInputDoneListener(this)).create();
        if (dialog != null) {
            dialog.show();
        }
        
    }


    /**
     * Built once in onCreate and reused by showProgress and hideProgress; the user can cancel it.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
    }

    private void showProgress() {
        // Dismisses a dialog already on screen before the message is reset and the dialog shown
        // again.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setMessage(this.getResources().getString(R.string.loading));
        progressDialog.show();  
    }

    final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
