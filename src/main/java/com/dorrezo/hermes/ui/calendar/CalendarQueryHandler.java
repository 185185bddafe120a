/*
 * Receives the calendar list cursor for EditEvent, fills its calendar spinner and selects the
 * folder the activity was opened with. The cursor becomes one of the activity's managed cursors,
 * so the activity handles it from then on. If a finish was requested before the list arrived
 * (finishPending), this handler completes it: with calendars present it saves and finishes; with
 * none it cancels the loading dialog and shows the no-calendars alert.
 */
package com.dorrezo.hermes.ui.calendar;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.Window;

import com.dorrezo.hermes.R;

class CalendarQueryHandler extends AsyncQueryHandler {

    final EditEvent activity;
    
    public CalendarQueryHandler(EditEvent activity, ContentResolver cr) {
        super(cr);
        this.activity = activity;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
       // A finishing activity gets no UI updates, and the cursor is closed here because nothing
       // else takes it.
       if (activity.isFinishing()) {
          activity.stopManagingCursor(cursor);
          cursor.close();
          return;
       }
       
       activity.calendarsCursor = cursor;
       activity.startManagingCursor(cursor);

       // Hide the progress indicator
       activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
       
       if (cursor.getCount() == 0) {
          
           // The loading dialog of a pending finish is cancelled before the alert appears;
           // calendarsLoaded stays false on this path.
           if (activity.finishPending) {
               activity.loadingDialog.cancel();
           }
           
           AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
           alertBuilder.setTitle(R.string.no_syncable_calendars).setIcon(android.R.drawable.ic_dialog_alert)
              .setMessage(R.string.no_calendars_found).setPositiveButton(android.R.string.ok, activity)
              .setOnCancelListener(activity);
           activity.noCalendarsDialog = alertBuilder.show();
          return;
       }

       CalendarListAdapter adapter = new CalendarListAdapter(activity, activity, activity.calendarsCursor);
       activity.calendarsSpinner.setAdapter(adapter);

       // Set calendar to previously selected item given folderRowId.
       if (activity.folderRowId != -1l) {
          // Every item is checked: a match at index 0 is reported to calendarOptions as the
          // default calendar, any other index as non-default.
          for (int i = 0; i < adapter.getCount(); i++) {
             if (adapter.getItemId(i) == activity.folderRowId) {
                activity.calendarsSpinner.setSelection(i);

                if (i != 0) {
                   activity.calendarOptions.onNonDefaultSelected();
                }
                else {
                   activity.calendarOptions.onDefaultSelected();
                }
             }
          }
       }
       else {
          // With no folder given, the first calendar is selected without notifying
          // calendarOptions.
          activity.calendarsSpinner.setSelection(0);
       }
       
       activity.calendarsLoaded = true; // calendars cursor is ready
       // The save deferred until the calendars were loaded runs now, and then the activity closes.
       if (activity.finishPending) {
          activity.loadingDialog.cancel();
          activity.saveEvent();
          activity.finish();
       }
    }
}
