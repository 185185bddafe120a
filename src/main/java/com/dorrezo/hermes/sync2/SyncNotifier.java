package com.dorrezo.hermes.sync2;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The synchronization notification of the sync settings screen (id 0, see NotificationHelper).
 */
public class SyncNotifier {

    final Context context;
    final NotificationManager manager;

    public SyncNotifier(Context context, NotificationManager manager) {
        this.context = context;
        this.manager = manager;
    }

    /** Clears what an earlier resynchronization left. */
    public void reset() {
        manager.cancel(0);
    }
}
