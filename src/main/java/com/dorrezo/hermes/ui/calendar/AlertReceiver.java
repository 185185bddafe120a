package com.dorrezo.hermes.ui.calendar;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Receives the event reminder alarms (data: the alert row, extras dtstart and dtend) that the
 * calendar provider and snooze schedule, and hands each one to AlertService under a wake lock,
 * which finishHandling releases.
 */
public class AlertReceiver extends BroadcastReceiver {
	static final Object startingServiceSync = new Object();
	static PowerManager.WakeLock startingService;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.dorrezo.hermes.intent.action.EVENT_REMINDER".equals(intent.getAction())) {
			intent.setClass(context, AlertService.class);
			beginStartingService(context, intent);
		}
	}

	static void beginStartingService(Context context, Intent intent) {
		synchronized (startingServiceSync) {
			if (startingService == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				startingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlertReceiver");
				startingService.setReferenceCounted(false);
			}
			startingService.acquire();
			context.startService(intent);
		}
	}

	/** Stops the service when this was its last start, and then lets the device sleep again. */
	static void finishHandling(Service service, int startId) {
		synchronized (startingServiceSync) {
			if (startingService != null && service.stopSelfResult(startId)) {
				startingService.release();
			}
		}
	}
}
