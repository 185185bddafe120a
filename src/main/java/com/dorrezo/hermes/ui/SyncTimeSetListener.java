package com.dorrezo.hermes.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Applies the picked time to the start or the end of the selected range, when it is valid. An end
 * of 00:00 is the midnight that ends the day (1440).
 */
class SyncTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final SyncProfileAdapter adapter;

    SyncTimeSetListener(SyncProfileAdapter adapter) {
        this.adapter = adapter;
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        int minutes = hourOfDay * 60 + minute;
        if (adapter.editingStart) {
            if (adapter.validateStart(minutes)) {
                adapter.setStartTime(minutes);
            }
        } else {
            if (minutes == 0) {
                minutes = 1440;
            }
            if (adapter.validateEnd(minutes)) {
                adapter.setEndTime(minutes);
            }
        }
        adapter.notifyDataSetChanged();
        adapter.timePicker = null;
    }
}
