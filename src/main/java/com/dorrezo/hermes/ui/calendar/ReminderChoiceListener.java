/*
 * Converts the chosen item of a dialog into the modify mode passed to the event screen's
 * launchEditor.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.DialogInterface;

class ReminderChoiceListener implements DialogInterface.OnClickListener {
    final EventInfoActivity activity;

    ReminderChoiceListener(EventInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int modifyWhich;
        // Item 0 gives mode 1, item 1 gives mode 2, and any other value, including negative button
        // codes, gives 0.
        switch (which) {
            case 0:
                modifyWhich = 1;
                break;
            case 1:
                modifyWhich = 2;
                break;
            default:
                modifyWhich = 0;
                break;
        }
        activity.launchEditor(modifyWhich);
    }
}
