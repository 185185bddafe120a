/*
 * Hosts the account authenticator, which is built in onCreate; each bind returns that
 * authenticator's binder, so binding relies on onCreate having run.
 */
package com.dorrezo.hermes.engine.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EasAccountAuthenticatorService extends Service {
    private HermesAccountAuthenticator authenticator = null;

    @Override
    public void onCreate() {
        authenticator = new HermesAccountAuthenticator(this);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
