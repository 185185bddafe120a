/*
 * Binder that hands back the SyncControllerService instance it was created with.
 */
package com.dorrezo.hermes.engine;

import android.os.Binder;

public class SyncBinder extends Binder {
    final SyncControllerService service;
    
    public SyncBinder(SyncControllerService service) {
        this.service = service;
    }
    
    public SyncControllerService getService() {
        return service;
    }
}
