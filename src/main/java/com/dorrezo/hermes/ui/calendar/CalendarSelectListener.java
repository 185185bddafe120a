/*
 * Picks a calendar folder from the list: on a tap it refreshes calendars, selects the tapped
 * folder, calls onSelectionChanged when its id differs from selectedId, and finishes the activity.
 */
package com.dorrezo.hermes.ui.calendar;

import android.view.View;
import android.widget.AdapterView;

import com.dorrezo.hermes.providers.calendar.CalendarRefresher;
import com.dorrezo.hermes.ui.common.RowBuffer;

class CalendarSelectListener implements AdapterView.OnItemClickListener {
    final SelectCalendarsActivity activity;

    CalendarSelectListener(SelectCalendarsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        SelectCalendarsActivity tsca = activity;
        // The list position indexes directly into getFolders, whose items must be RowBuffer
        // instances.
        RowBuffer row = (RowBuffer) tsca.getFolders().get(position);
        CalendarRefresher.refresh(activity.getContentResolver());
        tsca.select(row.id, tsca.selectedName);
        if(row.id != tsca.selectedId){
            tsca.onSelectionChanged();
        }
        activity.finish();
    }
}
