/*
 * Runs on the service's worker looper and turns each queued start intent into one call on
 * SyncEngineService, chosen by the intent's action; unknown actions are ignored.
 */
package com.dorrezo.hermes.engine;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SyncIntentHandler extends Handler {
    final SyncEngineService service;

    public SyncIntentHandler(final SyncEngineService service, final Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(final Message msg) {
        // The sender packs the service start id into arg1 and the Intent into obj; each action
        // handler receives both.
        final int startId = msg.arg1;
        final Intent intent = (Intent) msg.obj;
        final String action = intent.getAction();

        if ("com.dorrezo.hermes.intent.action.START_SYNC_ENGINE".equals(action)) {
            service.onActionStart(intent, startId);
        } else if ("com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE".equals(action)) {
            service.onActionRestart(intent, startId);
        } else if ("com.dorrezo.hermes.intent.action.STOP_SYNC_ENGINE".equals(action)) {
            service.onActionCancelWakeup(intent, startId);
            // stopSelfResult stops the service only if startId belongs to the latest start
            // request, so a newer queued intent keeps the service running.
            service.stopSelfResult(startId);
        } else if ("com.dorrezo.hermes.intent.action.SCHEDULE_DIRECT_PUSH".equals(action)) {
            service.onActionScheduleWakeup(intent, startId);
        } else if ("com.dorrezo.hermes.intent.action.RESUME_DIRECT_PUSH".equals(action)) {
            service.onActionPing(intent, startId);
        } else if ("com.dorrezo.hermes.intent.action.CHANGE_SYNC_METHOD".equals(action)) {
            service.onActionSchedule(intent, startId);
        } else if ("com.dorrezo.hermes.intent.action.TRIGGER_WAKEUP".equals(action)) {
            service.onActionSyncNow(intent, startId);
        } else if ("com.dorrezo.hermes.intent.action.UPGRADE_ACCOUNT".equals(action)) {
            service.onActionLegacyImport(intent, startId);
        }
        // The wake lock is released only when no further messages with what 0 are waiting, so it
        // stays held across a burst of queued intents.
        if (!hasMessages(0) && service.wakeLock.isHeld()) {
            service.wakeLock.release();
        }
    }
}
