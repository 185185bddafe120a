package com.dorrezo.hermes.key.licensing;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * IMoxierMailLicensingService#checkLicense で登録され、認証結果を受け取るコールバックのインタフェース。
 * 
 */
public interface LicenseResultCallback extends IInterface {

	/**
	 * 認証結果を受け取る。
	 * 
	 * @param responseCode 結果コード（0 はライセンス済み）
	 * @throws RemoteException
	 */
	public void onResult(int responseCode) throws RemoteException;

	/**
	 * エラーコードを受け取る。
	 * 
	 * @param errorCode
	 * @throws RemoteException
	 */
	public void onError(int errorCode) throws RemoteException;
}
