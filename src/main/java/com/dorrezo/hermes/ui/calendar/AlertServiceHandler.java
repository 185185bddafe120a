/*
 * Runs each message through AlertService.processMessage on the given looper, then calls
 * AlertReceiver.finishHandling with the service and msg.arg1 once processing returns.
 */
package com.dorrezo.hermes.ui.calendar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AlertServiceHandler extends Handler {

	final AlertService service;
	
    public AlertServiceHandler(AlertService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.processMessage(msg);

        AlertReceiver.finishHandling(service, msg.arg1);
    }
}
