/*
 * On click, opens the event screen's action dialog by calling showActionDialog with false.
 */
package com.dorrezo.hermes.ui.calendar;

import android.view.View;

class EventInfoEditClickListener implements View.OnClickListener {
    final EventInfoActivity activity;

    EventInfoEditClickListener(EventInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showActionDialog(false);
    }
}
