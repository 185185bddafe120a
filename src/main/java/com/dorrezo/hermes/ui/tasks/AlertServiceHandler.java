/*
 * Runs each message for TasksAlertService on the given looper. Only after processMessage returns
 * does it report completion to TasksAlertReceiver with the message's arg1.
 */
package com.dorrezo.hermes.ui.tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AlertServiceHandler extends Handler {
	final TasksAlertService service;

	public AlertServiceHandler(TasksAlertService serviceInstance, Looper looper) {
		super(looper);
		service = serviceInstance;
	}

	@Override
	public void handleMessage(Message message) {
		service.processMessage(message);
		TasksAlertReceiver.finishStartingService(service, message.arg1);
	}
}
