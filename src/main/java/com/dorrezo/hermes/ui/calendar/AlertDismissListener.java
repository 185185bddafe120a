/*
 * Dismisses every alert row in the activity's alert cursor when clicked. It cancels notification
 * 101, removes each alert through CalendarAlerts and CalendarRefresher, and passes each event
 * without a recurrence rule to EditEvent.saveReminders. The activity finishes whether or not the
 * cursor had rows.
 */
package com.dorrezo.hermes.ui.calendar;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dorrezo.hermes.providers.alerts.CalendarAlerts;
import com.dorrezo.hermes.providers.calendar.CalendarRefresher;

import java.util.ArrayList;

class AlertDismissListener implements View.OnClickListener {
    final AlertActivity activity;

    AlertDismissListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NotificationManager nm =(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 101 is cancelled before the cursor is checked, so it goes away even when
        // there are no alert rows.
        nm.cancel(101);

        if (activity.alertCursor != null && activity.alertCursor.getCount()>0) {

            // The cursor is shared with the activity and may sit on any row, so it is rewound to
            // before the first row for the moveToNext loop.
            activity.alertCursor.moveToPosition(-1);

            ContentResolver cr = activity.getContentResolver();
            ArrayList<Integer> itemList = new ArrayList<Integer>();
            // The same one-element list holding -1 is passed unchanged to every saveReminders call
            // in the loop.
            itemList.add(new Integer(-1));

            try {
                while (activity.alertCursor.moveToNext()) {
                    // Columns are read by fixed index: 0 alert id, 4 begin time, 6 event id, 7
                    // recurrence rule, 12 account id, 13 original time.
                    long alertId = activity.alertCursor.getLong(0);
                    String rrule = activity.alertCursor.getString(7);
                    long origTime = activity.alertCursor.getLong(13);
                    long accountId = activity.alertCursor.getLong(12);
                    long eventId = activity.alertCursor.getLong(6);
                    long eventBeginTime = activity.alertCursor.getLong(4);

                    boolean isRepeating = !TextUtils.isEmpty(rrule);

                    // Remove the current alert from the database
                    CalendarAlerts.dismiss(cr, alertId);
                    CalendarRefresher.clear(alertId);

                    // Only events without a recurrence rule are handed on
                    if (!isRepeating) {
                        EditEvent.saveReminders(activity, cr, eventId, eventBeginTime, origTime, accountId, itemList, -2);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            CalendarRefresher.clearAll();
            activity.finish();


        }  else {
            activity.finish();
        }

    }
}
