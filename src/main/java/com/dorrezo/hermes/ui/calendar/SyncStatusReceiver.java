/*
 * Receives sync broadcasts and asks the event details activity to update its sync progress when
 * the action is one of the sync-items started, failed or done actions.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncStatusReceiver extends BroadcastReceiver {
    final EventInfoActivity activity;

    SyncStatusReceiver(EventInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Other actions are ignored, so the progress changes only at these three sync steps.
        if (action.equals("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED") ||
                action.equals("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED") ||
                action.equals("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE") ) {
            activity.updateSyncProgress();
        }
    }
}
