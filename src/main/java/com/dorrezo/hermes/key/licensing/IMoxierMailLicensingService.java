/*
 * Binder interface with one call that asks for a license check, with results reported back through
 * a callback.
 */
package com.dorrezo.hermes.key.licensing;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMoxierMailLicensingService extends IInterface {
	public void checkLicense(LicenseResultCallback cb) throws RemoteException;
}
