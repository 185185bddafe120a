package com.dorrezo.hermes.ui;

import android.content.DialogInterface;

/**
 * Closing a day's dialog keeps its edited ranges in the week and repaints the day.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {

    final GeneralSettings settings;

    DialogCancelListener(GeneralSettings settings) {
        this.settings = settings;
    }

    public void onCancel(DialogInterface dialog) {
        if (settings.syncTimeAdapter != null) {
            settings.syncTimeAdapter.dismissDialog();
        }
        settings.saveDaySchedule(settings.currentWeekday);
        settings.clearViews();
    }
}
