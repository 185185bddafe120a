/*
 * Focus listener that reformats the serial-number field when it loses focus, inserting a hyphen
 * after every four characters. For example, ABCDEFGHIJ becomes ABCD-EFGH-IJ.
 */
package com.dorrezo.hermes.paypal;

import android.view.View;

class SerialNumberFormatListener implements View.OnFocusChangeListener {
    
    final PaypalInputSNActivity activity;
    
    SerialNumberFormatListener(PaypalInputSNActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus == false) {
            String str = this.activity.snField.getText().toString();
            // Empty text and text whose first hyphen is at index 4 are left unchanged, so an
            // already formatted value is not split again.
            if(str.length() != 0 && str.indexOf('-') != 4) {
                String snWithSeparators = "";
                for(int i = 0; i < str.length(); i++) {
                    if(i > 0 && (i % 4) == 0) {
                        snWithSeparators += "-";    
                    }
                    snWithSeparators += str.charAt(i);
                }
                this.activity.snField.setText(snWithSeparators);    
            }
        }
    }

}
