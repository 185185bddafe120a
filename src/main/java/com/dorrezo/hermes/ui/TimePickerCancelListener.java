/*
 * Clears the adapter's shared timePicker when the picker is cancelled, dismissing it first. The
 * null check skips this when the field was already cleared, for example by dismissDialog.
 */
package com.dorrezo.hermes.ui;

import android.content.DialogInterface;

class TimePickerCancelListener implements DialogInterface.OnCancelListener {

    final SyncProfileAdapter adapter;

    TimePickerCancelListener(SyncProfileAdapter adapter) {
        this.adapter = adapter;
    }
    
    public void onCancel(DialogInterface dialog)
    {
        if (adapter.timePicker != null)
        {
            adapter.timePicker.dismiss();
            adapter.timePicker = null;
        }
    }
}
