/*
 * Android service that runs a license check each time it is started, unless a check is already
 * running or the network is down. onCreate builds the LicenseChecker and onStart calls
 * startLicenseCheck. Outcomes come back on the shared handler, where runnables call
 * clearLicenseSettings and broadcastLicenseResult. The static licensingInProgress flag is set here
 * and cleared by the listener or the retry handler when an outcome arrives; onDestroy unbinds.
 */
package com.dorrezo.hermes.key.licensing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.util.FolderKinds;

/**
 * ライセンスサービスのラッパー。
 * 
 * <pre>
 * ライセンス認証サービスにバインドして認証を行い、結果をブロードキャストで通知する。
 * </pre>
 * 
 */
public class MoxierMailLicensingService extends Service {

	/**
	 * ライセンス認証が進行中かどうかを示すフラグ。
	 */
	static boolean licensingInProgress = false;

	/** ライセンスが適当か否かをチェックする LicenseChecker */
	private LicenseChecker licenseChecker;

	/** 認証結果の処理をメインスレッドで実行するハンドラ */
	Handler handler = new Handler();

	private Context appContext;

	private void startLicenseCheck() {

		// コネクション確認
		if (!HermesUtils.isNetworkConnected(this)) {
			Log.d("MLS", "Network Not Connected");
			// Without a network the flag stays false, so the next onStart tries again.
			return;
		}

		licensingInProgress = true;

		licenseChecker.checkLicense();
	}

	/**
	 * 未ライセンス時に、各フォルダ種別の同期を無効にする。
	 * 
	 */
	final void clearLicenseSettings() {
		// Sync is disabled only when a default account exists; otherwise this method changes
		// nothing.
		if (AccountProvider.hasDefaultAccount(this) == true) {
			FolderKinds.setSyncEnabled(getContentResolver(),
					2, false);
			FolderKinds.setSyncEnabled(getContentResolver(),
					4, false);
			FolderKinds.setSyncEnabled(getContentResolver(),
					3, false);
			FolderKinds.setSyncEnabled(getContentResolver(),
					5, false);
			FolderKinds.setSyncEnabled(getContentResolver(),
					6, false);
		}
	}

	/**
	 * Intentを使ってBroadcast送信を送信するメソッド。
	 * 
	 * @param errorcode
	 */
	final void broadcastLicenseResult(int errorcode) {
		Intent intent = new Intent();
		intent.setAction("com.dorrezo.hermes.intent.action.LICENSED");
		intent.putExtra("LICENSE", errorcode);
		appContext.sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.v("MLS", "Licensing Service onCreate()");

		// アプリケーションコンテキストを取得する。
		appContext = this.getApplicationContext();

		licenseChecker = new LicenseChecker(this, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.v("MLS", "Licensing Service onDestroy()");

		if (licenseChecker != null) {
			licenseChecker.unbindService();
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);

		Log.v("MLS", "Licensing Service onStart()");

		// The flag is static, so it holds across service instances in the same process.
		if (licensingInProgress == false) {
			startLicenseCheck();
		} else {
			Log.d("MLS", "already Licensing checking ...");
		}
	}
}
