/*
 * Manages the binding to the remote licensing service and hands outcomes to the handler of
 * MoxierMailLicensingService. checkLicense binds if no binder is held; LicenseServiceConnection
 * then stores the binder and calls requestLicense, which passes a new LicenseResultListener to the
 * service. Results and errors arrive on a binder thread and are posted again as runnables through
 * postResult and postError. If bindService returns false, a delayed message to LicenseRetryHandler
 * leads to error code -1 about one second later.
 */
package com.dorrezo.hermes.key.licensing;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

/**
 * ライセンス認証サービスとの接続と認証要求を行う。
 * 
 * <pre>
 * 認証サービスから結果を受け取り、MoxierMailLicensingService に通知する。
 * </pre>
 * 
 */
public class LicenseChecker {

	/**
	 * Set by LicenseServiceConnection on connect and cleared on disconnect or unbind; null means
	 * no binder is held.
	 */
	IMoxierMailLicensingService licensingService;
	final MoxierMailLicensingService service;
	Handler retryHandler;

	private Context context;

	private ServiceConnection connection;

	// コンストラクタ
	public LicenseChecker(MoxierMailLicensingService service, Context context) {

		this.service = service;
		this.licensingService = null;
		this.retryHandler = new LicenseRetryHandler(this);
		this.connection = new LicenseServiceConnection(this);
		// Binding and unbinding both go through this application context, so the same context
		// registers and releases the connection.
		this.context = context.getApplicationContext();
	}

	// 未接続ならサービスにバインドし、接続済みならそのまま認証を要求する。
	private boolean bindLicensingService() {
		if (licensingService == null) {
			Intent serviceIntent = new Intent(
					IMoxierMailLicensingService.class.getName());
			// A false return means the bind did not start; on true, the license request is sent
			// later from onServiceConnected, not here.
			return context.bindService(serviceIntent,
					connection, Context.BIND_AUTO_CREATE);
		} else {
			requestLicense();
			return true;
		}
	}

	/**
	 * MoxierMailLicensingServiceと切断する。（destroyで呼び出される）
	 * 
	 */
	final void unbindService() {
		if (this.licensingService != null) {
			try {
				context.unbindService(this.connection);
				this.licensingService = null;
			} catch (IllegalArgumentException e) {
				Log.e("MLSR",
						"Unable to unbind from licensing service (already unbound)");
			}
		}
	}

	/**
	 * 接続済みのライセンス認証サービスに、結果を受け取るリスナーを渡して認証を要求する。
	 * 
	 */
	final void requestLicense() {
		if (licensingService == null) {
			Log.e("err", "MoxierMailService not binding");
		} else {
			try {
				licensingService.checkLicense(new LicenseResultListener(this));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 認証結果をメインスレッドで処理させる。
	final void postResult(int responseCode) {
		service.handler.post(new LicensedResultRunnable(this, responseCode));
	}

	// エラーをメインスレッドで処理させる。
	final void postError(int errorCode) {
		service.handler.post(new ErrorResultRunnable(this, errorCode));
	}

	/**
	 * ライセンス認証を開始する。
	 * バインドに失敗した場合は、遅延してエラーを通知する。
	 */
	public void checkLicense() {

		if (bindLicensingService() == false) {
			Log.v("MLSR", "not found service, retry binding");
			this.retryHandler.sendEmptyMessageDelayed(LicenseRetryHandler.WHAT_BIND_LICENSING_SERVICE, LicenseRetryHandler.TIMEOUT_BIND_SERVICE);
		}
	}
}
