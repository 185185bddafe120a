/*
 * Finishes the out-of-office activity whenever the dialog this is attached to is dismissed,
 * including when the dialog is cancelled.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

class OutOfOfficeDismissListener implements DialogInterface.OnDismissListener
{
    final OutOfOfficeActivity activity;
    
    OutOfOfficeDismissListener(OutOfOfficeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        activity.finish();
    }
}
