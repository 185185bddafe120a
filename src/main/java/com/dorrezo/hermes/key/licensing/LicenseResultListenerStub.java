/*
 * Binder base class for result callbacks. It registers itself under the listener descriptor and
 * turns incoming transactions into onResult or onError calls. asInterface turns a received IBinder
 * into either the local object or a LicenseResultListenerProxy. Subclasses supply the two callback
 * methods.
 */
package com.dorrezo.hermes.key.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder を継承し、実際のライセンス認証リスナーを実装するための基底クラス。
 * IMoxierMailLicensingResultListener の Stub クラスの実装に相当。
 * 
 * 
 */
public abstract class LicenseResultListenerStub extends Binder implements
		LicenseResultCallback {

	public LicenseResultListenerStub() {
		this.attachInterface(this,
				"com.dorrezo.hermes.key.licensing.IMoxierMailLicensingResultListener");
	}

	/**
	 * Cast an IBinder object into an IMoxierMailLicensingResultListener
	 * interface, generating a proxy if needed.
	 */
	public static LicenseResultCallback asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}

		// A non-null local interface means the binder lives in this process, so calls go to it
		// directly without parcelling.
		IInterface iface = obj
				.queryLocalInterface("com.dorrezo.hermes.key.licensing.IMoxierMailLicensingResultListener");

		if ((iface != null) && (iface instanceof LicenseResultCallback)) {
			return (LicenseResultCallback) iface;
		}

		LicenseResultListenerProxy proxy = new LicenseResultListenerProxy(obj);
		return proxy;
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws android.os.RemoteException {
		switch (code) {
		// A descriptor query is answered by writing the listener descriptor into the reply.
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.dorrezo.hermes.key.licensing.IMoxierMailLicensingResultListener");
			return true;
		}
		case TRANSACTION_onResult: {
			// enforceInterface checks that the caller wrote the same descriptor token and throws
			// SecurityException if it differs.
			data.enforceInterface("com.dorrezo.hermes.key.licensing.IMoxierMailLicensingResultListener");
			int _arg0;
			_arg0 = data.readInt();
			onResult(_arg0);
			return true;
		}
		case TRANSACTION_onError: {
			data.enforceInterface("com.dorrezo.hermes.key.licensing.IMoxierMailLicensingResultListener");
			int _arg0;
			_arg0 = data.readInt();
			onError(_arg0);
			return true;
		}

		}
		// Codes other than the three handled above fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

	static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION);
	static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
}
