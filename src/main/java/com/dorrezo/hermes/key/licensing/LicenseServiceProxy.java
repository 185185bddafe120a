/*
 * Sends checkLicense to a remote licensing service as a one-way transaction that carries the
 * callback's binder. The call returns without waiting, and results arrive later through the
 * callback.
 */
package com.dorrezo.hermes.key.licensing;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class LicenseServiceProxy implements IMoxierMailLicensingService {

    private IBinder remote;

    LicenseServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    public IBinder asBinder() {
        return remote;
    }

    public void checkLicense(LicenseResultCallback callback)
            throws RemoteException {

        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dorrezo.hermes.key.licensing.IMoxierMailLicensingService");

            // A null callback is written as a null binder, which the stub side decodes back to
            // null.
            data.writeStrongBinder((callback != null) ? (callback.asBinder())
                    : null);

            remote.transact(1, data, null,
                    android.os.IBinder.FLAG_ONEWAY);

        } finally {
            data.recycle();
        }
    }

}
