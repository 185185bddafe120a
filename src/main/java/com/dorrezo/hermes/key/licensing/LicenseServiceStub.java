/*
 * Binder base class for the licensing service itself; subclasses implement checkLicense. This
 * class registers the service descriptor, answers descriptor queries and unpacks incoming
 * checkLicense transactions. asInterface gives callers either the in-process object or a
 * LicenseServiceProxy.
 */
package com.dorrezo.hermes.key.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LicenseServiceStub extends Binder implements
        IMoxierMailLicensingService {
    public LicenseServiceStub() {
        this.attachInterface(this,
                "com.dorrezo.hermes.key.licensing.IMoxierMailLicensingService");
    }

    /**
     * Cast an IBinder object into an com.dorrezo.hermes.key.licensing.IMoxierMailLicensingService interface,
     * generating a proxy if needed.
     */
    public static IMoxierMailLicensingService asInterface(IBinder obj)
    {
        if ((obj==null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.dorrezo.hermes.key.licensing.IMoxierMailLicensingService");
        if ((iin != null) && (iin instanceof IMoxierMailLicensingService)) {
            return ((IMoxierMailLicensingService)iin);
        }
        // A binder from another process is wrapped so that calls are marshalled through
        // LicenseServiceProxy.
        return new LicenseServiceProxy(obj);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply,
            int flags) throws RemoteException {
        switch (code) {
        case INTERFACE_TRANSACTION:
            reply.writeString("com.dorrezo.hermes.key.licensing.IMoxierMailLicensingService");
            return true;
        case STUB_TRANSACTION_checkLicense:
            data.enforceInterface("com.dorrezo.hermes.key.licensing.IMoxierMailLicensingService");
            LicenseResultCallback _arg0;
            // The callback binder is wrapped by the listener stub, so replies go by local call or
            // by proxy as fits. A null binder gives a null callback.
            _arg0 = LicenseResultListenerStub.asInterface(data.readStrongBinder());
            checkLicense(_arg0);
            return true;
        }

        return super.onTransact(code, data, reply, flags);
    }

    static final int STUB_TRANSACTION_checkLicense = (IBinder.FIRST_CALL_TRANSACTION);
}
