// Stand-in (tests and the start only, never in the app): the licensing service of the separate
// key app (com.dorrezo.hermes.key), bound over AIDL. It ALWAYS answers "not licensed"
// (onResult with a non-zero code), never 0.
package com.dorrezo.hermes.stubs.license;

import android.os.IBinder;
import android.os.RemoteException;

import com.dorrezo.hermes.key.licensing.LicenseResultCallback;
import com.dorrezo.hermes.key.licensing.LicenseServiceStub;

public class KeyAppLicensingStandIn extends LicenseServiceStub {

    /** The action the app binds with. */
    public static final String ACTION = "com.dorrezo.hermes.key.licensing.IMoxierMailLicensingService";

    /** The code answered: not licensed. */
    public static final int NOT_LICENSED = 1;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void checkLicense(LicenseResultCallback cb) throws RemoteException {
        cb.onResult(NOT_LICENSED);
    }
}
