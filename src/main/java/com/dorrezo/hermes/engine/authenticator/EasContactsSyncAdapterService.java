/*
 * Hosts the contacts sync adapter, created in onCreate with the application context and
 * auto-initialize on, and returns its sync adapter binder to each client that binds.
 */
package com.dorrezo.hermes.engine.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EasContactsSyncAdapterService extends Service {

    ContactsSyncAdapter syncAdapter;

    public EasContactsSyncAdapterService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        syncAdapter = new ContactsSyncAdapter(this,getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        ret = syncAdapter.getSyncAdapterBinder();
        return ret;
    }
}
