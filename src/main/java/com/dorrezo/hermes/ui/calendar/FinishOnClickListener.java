/*
 * Finishes the observing activity when any button of its dialog is clicked.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final ViewObserveFromServer activity;

    FinishOnClickListener(ViewObserveFromServer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
