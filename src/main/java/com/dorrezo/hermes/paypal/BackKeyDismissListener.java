/*
 * Key listener for the dialog of PaypalInputSNActivity. A first back press dismisses the
 * activity's dialog and finishes the activity.
 */
package com.dorrezo.hermes.paypal;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dismisses the dialog and closes the activity when back is pressed.
 */
class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    
    final PaypalInputSNActivity activity;
    
    BackKeyDismissListener(PaypalInputSNActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (this.activity.dialog != null) {
                this.activity.dialog.dismiss();
                this.activity.finish();
            }
            // The first back press is consumed even when the dialog is null. Auto-repeated back
            // events return false and pass through.
            return true;
        }
        return false;
    }
    
}
