/*
 * Connection callbacks for the licensing service binding. On connect they wrap the binder and at
 * once request a license check. On disconnect they clear the checker's reference, so a later
 * checkLicense binds again.
 */
package com.dorrezo.hermes.key.licensing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class LicenseServiceConnection implements ServiceConnection {
    final LicenseChecker checker;

    LicenseServiceConnection(LicenseChecker checker) {
        this.checker = checker;
    }

    // サービスに接続された。
    public void onServiceConnected(ComponentName className, IBinder service) {
        checker.licensingService = LicenseServiceStub.asInterface(service);

        checker.requestLicense();

        Log.i("MLSR", "onServiceConnected()");
    }

    // サービスから接続解除された。
    public void onServiceDisconnected(ComponentName className) {
        checker.licensingService = null;

        Log.i("MLSR", "onServiceDisconnected()");
    }

}
