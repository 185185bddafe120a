/*
 * Response callback that finishes the event details activity once a meeting response completes.
 */
package com.dorrezo.hermes.ui.calendar;

import com.dorrezo.hermes.ui.calendar.meeting.ResponseCallback;

class EventInfoFinishCallback implements ResponseCallback {
    final EventInfoActivity activity;

    EventInfoFinishCallback(EventInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.finish();
    }
}
