package com.dorrezo.hermes.engine.authenticator;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorrezo.hermes.engine.SyncBinder;

class SyncServiceConnection implements ServiceConnection {

    final EasSyncManagerService service;

    SyncServiceConnection(EasSyncManagerService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iservice) {
        // Assumes the binder is a SyncBinder. SyncHandler waits for a non-null
        // controllerService before it starts the removal.
        service.controllerService = ((SyncBinder) iservice).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service.controllerService = null;
    }
}
