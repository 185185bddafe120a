/*
 * Dialog click handler that closes PaypalInputSNActivity after success: it dismisses the dialog,
 * reports RESULT_OK, opens the dashboard and finishes.
 */
package com.dorrezo.hermes.paypal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorrezo.hermes.dashboard.MoxierDashBoard;

class PaypalInputDoneListener implements DialogInterface.OnClickListener {

    final PaypalInputSNActivity activity;
    
    PaypalInputDoneListener(PaypalInputSNActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dialog.dismiss();
        // Set before finish so the caller that started this activity for a result receives OK.
        this.activity.setResult(Activity.RESULT_OK, null);
        // Open the dashboard
        final Intent intent = new Intent(this.activity, MoxierDashBoard.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing dashboard and removes activities above it
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.activity.startActivity(intent);
        this.activity.finish();
    }

}
