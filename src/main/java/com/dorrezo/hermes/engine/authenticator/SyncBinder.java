/*
 * Returned by the sync manager's onBind; it holds only a reference to that service.
 */
package com.dorrezo.hermes.engine.authenticator;

import android.os.Binder;

public class SyncBinder extends Binder {
    final EasSyncManagerService service;

    public SyncBinder(EasSyncManagerService service) {
        this.service = service;
    }
}
