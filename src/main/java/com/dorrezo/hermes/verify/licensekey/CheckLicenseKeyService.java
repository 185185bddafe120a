/*
 * A started (not bound) service that handles each start by posting a check message to its own
 * background HandlerThread. A partial wake lock is taken on the first start, while none is held,
 * so the CPU stays awake until the check finishes. The handler runs the check and calls stopSelf
 * with the start id. onDestroy then quits the looper and releases the lock.
 */
package com.dorrezo.hermes.verify.licensekey;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

public class CheckLicenseKeyService extends Service {

	/** Logger tag */
	static final String LOG_TAG = CheckLicenseKeyService.class.getSimpleName();

	private PowerManager.WakeLock wakeLock;
	private volatile Looper looper;
	private volatile CheckLicenseKeyHandler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Background priority keeps the network check from competing with the UI thread.
		final HandlerThread thread = new HandlerThread(LOG_TAG, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		looper = thread.getLooper();
		handler = new CheckLicenseKeyHandler(this, looper);

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
		// Without reference counting, the single release in onDestroy frees the lock however many
		// starts occurred.
		wakeLock.setReferenceCounted(false);
	}

	@Override
	public void onDestroy() {
		looper.quit();

		if (wakeLock.isHeld()) {
			Log.d(LOG_TAG, "<<< WakeLock.release");
			wakeLock.release();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// The wake lock and foreground flag are set only once per service lifetime, not on every
		// start.
		if (!wakeLock.isHeld()) {
			Log.d(LOG_TAG, ">>> WakeLock.acquire");
			wakeLock.acquire();
			setForeground(true);
		}

		Message message = handler.obtainMessage();
		// The start id travels in arg1 so the handler can pass it back to stopSelf.
		message.arg1 = startId;
		message.what = 0;

		handler.sendMessage(message);
	}
}
