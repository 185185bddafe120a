/*
 * Reruns the tasks provider's alarm scheduling when the broadcasts it handles arrive. It holds the
 * provider passed to its constructor and calls the provider's startAlarmUpdate for time, timezone
 * and storage broadcasts, for the TASKS_ALRAM_SCHEDULE action, and for item-change reports about
 * task folders.
 */
package com.dorrezo.hermes.providers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EasTasksProvider$TasksReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; every handled action ends in a call on this provider.
     */
    final EasTasksProvider provider;

    public EasTasksProvider$TasksReceiver(EasTasksProvider tasksprovider) {
        provider = tasksprovider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        if(Intent.ACTION_TIMEZONE_CHANGED.equals(s))
        {
            provider.startAlarmUpdate();
            return;
        }
        if(Intent.ACTION_DEVICE_STORAGE_OK.equals(s))
        {
            provider.startAlarmUpdate();
            return;
        }
        if(Intent.ACTION_TIME_CHANGED.equals(s))
        {
            provider.startAlarmUpdate();
            return;
        }
        if("com.dorrezo.hermes.intent.action.TASKS_ALRAM_SCHEDULE".equals(s))
        {
            provider.startAlarmUpdate();
            return;
        }

        if ("com.dorrezo.hermes.intent.action.ITEM_CHANGES_OCCURRED".equals(s)) {
            // Missing extras default to 0. For example, FolderKind 5 with nUpdatedItems 2 and no
            // other counts sums to 2 and triggers an update, while a change report that omits
            // FolderKind is ignored.
            int folderKind = intent.getIntExtra("FolderKind", 0);
            int nAdded = intent.getIntExtra("nAddedItems", 0);
            int nUpdated = intent.getIntExtra("nUpdatedItems", 0);
            int nDeleted = intent.getIntExtra("nDeletedItems", 0);
            // Folder kind 5 holds tasks
            if (folderKind == 5 && (nAdded + nUpdated + nDeleted) > 0) {
                provider.startAlarmUpdate();
            }
        }
        return;

    }
}
