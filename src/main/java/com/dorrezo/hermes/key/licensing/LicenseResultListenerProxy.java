/*
 * Proxy for a result callback that lives in another process. Each call writes the listener
 * interface token and one int into a Parcel and sends it one-way, so no reply Parcel is used.
 */
package com.dorrezo.hermes.key.licensing;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class LicenseResultListenerProxy implements LicenseResultCallback {

	private IBinder remote;

	LicenseResultListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	public IBinder asBinder() {
		return remote;
	}

	public void onResult(int rc) throws RemoteException {

		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dorrezo.hermes.key.licensing.IMoxierMailLicensingResultListener");
			data.writeInt(rc);

			// Code 1 equals IBinder.FIRST_CALL_TRANSACTION, matching TRANSACTION_onResult in the
			// stub; onError sends 2, matching TRANSACTION_onError.
			remote.transact(1, data, null,
					android.os.IBinder.FLAG_ONEWAY);
		} finally {
			data.recycle();
		}
	}

	public void onError(int errorCode) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.dorrezo.hermes.key.licensing.IMoxierMailLicensingResultListener");
			_data.writeInt(errorCode);
			remote.transact(2, _data, null,
					android.os.IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

}
