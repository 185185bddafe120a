/*
 * Cancel listener for an EventInfoActivity dialog; onCancel is empty, so cancelling only closes
 * the dialog.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.DialogInterface;

class EventInfoCancelListener implements DialogInterface.OnCancelListener {
    final EventInfoActivity activity;

    EventInfoCancelListener(EventInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
