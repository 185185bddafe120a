/*
 * Opens the details of the alert that was tapped. It reads the event and alert ids, the begin and
 * end times and the folder from the cursor row behind the tapped view. It then dismisses that one
 * alert, starts EventInfoActivity with the times and folder as extras, and finishes the alert
 * screen.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.dorrezo.hermes.providers.alerts.CalendarAlerts;
import com.dorrezo.hermes.providers.calendar.CalendarRefresher;
import com.dorrezo.hermes.util.EasCalendars;

class AlertItemClickListener implements AdapterView.OnItemClickListener {
    final AlertActivity activity;

    AlertItemClickListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        AlertActivity t = activity;
        // The row comes from the tapped view through cursorAt, not from the position argument.
        Cursor alertCursor =  t.cursorAt(view);


        long eventId = alertCursor.getInt(6);
        long alertId = alertCursor.getInt(0);
        long beginTime = alertCursor.getLong(4);
        long endTime = alertCursor.getLong(5);

        long folder = alertCursor.getLong(11);

        ContentResolver cr = activity.getContentResolver();
        // The event id is appended to EasCalendars.calendarsUri to form the intent data, so the
        // detail screen gets the event as a URI with an id.
        Uri uri = ContentUris.withAppendedId(EasCalendars.calendarsUri, eventId);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClass(t, EventInfoActivity.class);
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("FolderRowId", folder);


        // Remove the reminder alert for the event.
        CalendarAlerts.dismiss(cr, alertId);

        // Only the tapped alert is cleared; other rows in the alert list are left as they are.
        CalendarRefresher.clear(alertId);
        // Show the event!
        activity.startActivity(intent);
        t.finish();
    }
}
