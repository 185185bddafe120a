/*
 * Shows the stored license details. It loads three entries by index from LicenseKeyManager and
 * relabels the first field as a device id when no phone number was saved. It then decodes the
 * serial with AmountCodec and fills the phone, email and dashed serial fields.
 */
package com.dorrezo.hermes.paypal;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.verify.AmountCodec;
import com.dorrezo.hermes.verify.licensekey.LicenseKeyManager;

public class PayPalSettings extends LockActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paypal_setting);   
        
        EditText phoneNumberView = (EditText)findViewById(R.id.edit_phone_number);
        EditText emailView = (EditText)findViewById(R.id.edit_market_address);
        EditText snNumberView = (EditText)findViewById(R.id.edit_sn_number);
        TextView phoneNumberTitleView = (TextView)findViewById(R.id.title_phone_number);
        
        LicenseKeyManager keyManager = new LicenseKeyManager(this);
        // Going by the view each one fills, entry 5 is the encoded serial, entry 6 the email and
        // entry 7 the phone number or device id.
        String s = keyManager.loadKeyInfo(5);
        String email = keyManager.loadKeyInfo(6);
        String tel = keyManager.loadKeyInfo(7);
        boolean isPhoneNumber = keyManager.isPhoneNumberSaved();
        if (!isPhoneNumber)
        {
        	phoneNumberTitleView.setText(R.string.device_id);
        }
        String sn = AmountCodec.decode(s);
        // Groups the decoded serial into four blocks of four, so 1234567890ABCDEF becomes
        // 1234-5678-90AB-CDEF; the decoded text needs at least 16 characters for these substrings.
        String simSN =  sn.substring(0, 4) + "-" + sn.substring(4, 8)
        + "-" +sn.substring(8, 12) + "-" + sn.substring(12, 16);
        phoneNumberView.setText(tel);
        emailView.setText(email);
        snNumberView.setText(simSN);
        
        TextView confirm = (TextView)findViewById(R.id.confirm_paypal);       
        confirm.setText(getString(R.string.paypal_info_settings));
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }




}
