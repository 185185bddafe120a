/*
 * Snoozes every alert in the activity's alert cursor for five minutes. For each row it dismisses
 * the alert, stores a new alarm time through CalendarAlerts.updateAlert, and sets an AlarmManager
 * wakeup that broadcasts an EVENT_REMINDER intent to AlertReceiver. The PendingIntent is stored in
 * CalendarRefresher under the alert id. The activity finishes in every case.
 */
package com.dorrezo.hermes.ui.calendar;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorrezo.hermes.providers.alerts.CalendarAlerts;
import com.dorrezo.hermes.providers.calendar.CalendarRefresher;

class AlertSnoozeListener implements View.OnClickListener {
    final AlertActivity activity;

    AlertSnoozeListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {


        NotificationManager nm =(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(101);

        if (activity.alertCursor != null && activity.alertCursor.getCount()>0) {

            // The loop uses moveToNext, so the shared cursor is first moved to before its first
            // row.
            activity.alertCursor.moveToPosition(-1);


            ContentResolver cr = activity.getContentResolver();
            try {
                while (activity.alertCursor.moveToNext()) {

                    long eventBeginTime = activity.alertCursor.getLong(4);
                    long eventEndTime = activity.alertCursor.getLong(5);
                    activity.alertCursor.getLong(10);
                    long alertId = activity.alertCursor.getLong(0);


                    // Remove the current alert from the database
                    CalendarAlerts.dismiss(cr, alertId);
                    CalendarRefresher.clear(alertId);

                    // 300000 ms is 5 minutes; a click at 12:00:00 sets an alarm time of 12:05:00.
                    long alarmTime = System.currentTimeMillis() + 300000L;

                    // The alert URI is both the row updated below and the intent data. Different
                    // data make intents differ under Intent.filterEquals, so each alert id gets
                    // its own PendingIntent even though request code and flags are 0 for all.
                    Uri alertUri = ContentUris.withAppendedId(CalendarAlerts.alertsUri, alertId);

                    // Add new snooze alert
                    CalendarAlerts.updateAlert(activity.resolver, alertUri, eventBeginTime, eventEndTime, alarmTime, null);


                    AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    Intent modelIntent = new Intent(activity, AlertReceiver.class);
                    modelIntent.setData(alertUri);
                    modelIntent.setAction("com.dorrezo.hermes.intent.action.EVENT_REMINDER");
                    // The event's begin and end times travel as "dtstart" and "dtend" extras for
                    // the receiver.
                    modelIntent.putExtra("dtstart", eventBeginTime);
                    modelIntent.putExtra("dtend", eventEndTime);

                    PendingIntent intent = PendingIntent.getBroadcast(activity, 0, modelIntent, 0);

                    // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
                    am.set(AlarmManager.RTC_WAKEUP, alarmTime, intent);

                    // Save an association between this alert and the notification intent
                    CalendarRefresher.store(alertId, intent);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            activity.finish();
        }  else {
            activity.finish();
        }
    }

}
