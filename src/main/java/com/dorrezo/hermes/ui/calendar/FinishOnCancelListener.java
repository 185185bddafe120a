/*
 * Finishes the observing activity when its dialog is cancelled, for example with the back key.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final ViewObserveFromServer activity;

    FinishOnCancelListener(ViewObserveFromServer activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
