package com.dorrezo.hermes.engine.authenticator;

import android.content.SyncStatusObserver;

public class SyncStatusListener implements SyncStatusObserver {
    final EasSyncManagerService service;

    public SyncStatusListener(EasSyncManagerService service) {
        this.service = service;
    }

    /**
     * Registered only for settings changes, so each call just re-reads the contacts sync switch.
     */
    @Override
    public void onStatusChanged(int which) {
        // "which" specifies what change was made in the settings
        // we just handle all of them
        service.updateContactsSyncSetting();
    }
}
