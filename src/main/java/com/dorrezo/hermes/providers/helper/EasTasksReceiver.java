package com.dorrezo.hermes.providers.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrezo.hermes.util.EasTasks;

/**
 * Target of the tasks provider's next-check alarm (and of the boot broadcast): asks the provider
 * to schedule the task reminders again.
 */
public class EasTasksReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // After a reboot the alarms are gone, so they are scheduled again as well.
        if (intent != null && ("com.dorrezo.hermes.intent.action.TASKS_ALRAM_SCHEDULE".equals(intent.getAction())
                || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))) {
            context.getContentResolver().update(EasTasks.scheduleAlarmRemoveUri, null, null, null);
        }
    }
}
