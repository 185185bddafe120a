package com.dorrezo.hermes.ui.tasks;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Receives the task reminder alarms that EasTasksProvider schedules (data tasks/<id>) and hands each
 * one to TasksAlertService under a wake lock, which the service releases when done.
 */
public class TasksAlertReceiver extends BroadcastReceiver {
	static final Object startingServiceSync = new Object();
	static PowerManager.WakeLock startingService;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.dorrezo.hermes.intent.action.TASKS_EVENT_REMINDER".equals(intent.getAction())) {
			intent.setClass(context, TasksAlertService.class);
			beginStartingService(context, intent);
		}
	}

	static void beginStartingService(Context context, Intent intent) {
		synchronized (startingServiceSync) {
			if (startingService == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				startingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TasksAlertReceiver");
				startingService.setReferenceCounted(false);
			}
			startingService.acquire();
			context.startService(intent);
		}
	}

	/** Stops the service when this was its last start, and then lets the device sleep again. */
	static void finishStartingService(Service service, int startId) {
		synchronized (startingServiceSync) {
			if (startingService != null && service.stopSelfResult(startId)) {
				startingService.release();
			}
		}
	}
}
