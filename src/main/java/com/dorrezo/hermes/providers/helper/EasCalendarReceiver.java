/*
 * Handles broadcasts: for the custom ALRAM_SCHEDULE action or boot completion it sends an empty
 * update to the schedule-alarm-remove URI in EasCalendars. Null intents, null actions and other
 * actions are ignored.
 */
package com.dorrezo.hermes.providers.helper;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.dorrezo.hermes.util.EasCalendars;

public class EasCalendarReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            ContentResolver resolver = context.getContentResolver();
            
            if (action != null && (action.equals("com.dorrezo.hermes.intent.action.ALRAM_SCHEDULE") || action.equals(Intent.ACTION_BOOT_COMPLETED))) {
                // No values or selection are passed, so the URI alone tells the provider what to
                // do.
                resolver.update(EasCalendars.scheduleAlarmRemoveUri, null, null, null);
            }
        }
    }
}
