/*
 * Handles AgendaFragment's menu items by id, acting on the fragment's selected time or selected
 * event. Ids 3 and 2 switch to the day or agenda view and finish the current activity. Ids 5, 7
 * and 8 open EventInfoActivity or EditEvent for the selected event's URI, id 6 starts a new event,
 * and id 9 deletes the selected event through eventActions. Each intent carries begin and end
 * times and the folder row id. Handled ids return true even when nothing happens; other ids return
 * false.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.dorrezo.hermes.util.EasCalendars;

class ViewMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    final AgendaFragment owner;

    ViewMenuItemClickListener(AgendaFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        Context context = owner.getContext();

        switch (item.getItemId()) {
        case 3:
            long dayViewTime = owner.getSelectedTime();
            CalendarMenuHelper.startViewActivity(owner.activity,
                    DayActivity.class.getName(), dayViewTime, owner.folderRowId);
            owner.activity.finish();

            break;

        case 2:
            long agendaViewTime = owner.getSelectedTime();
            CalendarMenuHelper.startViewActivity(owner.activity,
                    AgendaActivity.class.getName(), agendaViewTime,
                    owner.folderRowId);
            owner.activity.finish();

            break;

        case 5:

            // Without a selected event the item does nothing, yet it is still reported as handled.
            if (owner.selectedEvent != null) {
                long rowId = owner.selectedEvent.eventId;
                // The event URI is EasCalendars.calendarsUri with the event id appended; the edit
                // and quick-edit items build it the same way.
                Uri eventUri = ContentUris.withAppendedId(
                        EasCalendars.calendarsUri, rowId);

                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(eventUri);
                viewIntent.setClassName(context,
                        EventInfoActivity.class.getName());

                viewIntent.putExtra("beginTime",
                        owner.selectedEvent.utcBegin);
                viewIntent.putExtra("endTime",
                        owner.selectedEvent.utcEnd);
                viewIntent.putExtra("FolderRowId",
                        owner.folderRowId);
                owner.activity.startActivity(viewIntent);
            }

            break;

        case 7:

            if (owner.selectedEvent != null) {
                long rowId = owner.selectedEvent.eventId;

                // Recurring events go through showRecurringChoice instead of opening the editor
                // directly; single events open EditEvent with ACTION_EDIT.
                if (owner.selectedEvent.recurring) {
                    owner.showRecurringChoice();
                } else {
                    Uri eventUri = ContentUris.withAppendedId(
                            EasCalendars.calendarsUri, rowId);

                    Intent editIntent = new Intent(Intent.ACTION_EDIT);
                    editIntent.setData(eventUri);
                    editIntent.setClassName(context,
                            EditEvent.class.getName());

                    editIntent.putExtra("beginTime",
                            owner.selectedEvent.utcBegin);
                    editIntent.putExtra("endTime",
                            owner.selectedEvent.utcEnd);
                    editIntent.putExtra("FolderRowId",
                            owner.folderRowId);
                    owner.activity.startActivity(editIntent);
                }
            }

            break;

        case 8:

            if (owner.selectedEvent != null) {
                long eventId = owner.selectedEvent.eventId;

                Uri eventUri = ContentUris.withAppendedId(
                        EasCalendars.calendarsUri, eventId);

                Intent quickEditIntent = new Intent(Intent.ACTION_EDIT);
                quickEditIntent.setData(eventUri);
                quickEditIntent.setClassName(context,
                        EditEvent.class.getName());

                quickEditIntent.putExtra("beginTime", owner.selectedEvent.utcBegin);
                quickEditIntent.putExtra("endTime", owner.selectedEvent.utcEnd);
                quickEditIntent.putExtra("FolderRowId", owner.folderRowId);
                // Unlike item 7, this path opens the editor even for recurring events, and it adds
                // the modify_time extra.
                quickEditIntent.putExtra("modify_time", 4);
                owner.activity.startActivity(quickEditIntent);
            }

            break;

        case 6:

            long startMillis = owner.getSelectedTime();
            Intent createIntent = new Intent(Intent.ACTION_VIEW);
            createIntent.setClassName(context, EditEvent.class.getName());
            createIntent.putExtra("beginTime", startMillis);
            // The new event starts at the selected time and lasts one hour; the allDay extra
            // passes the fragment's own flag.
            createIntent.putExtra("endTime", 3600000L + startMillis);
            createIntent.putExtra("FolderRowId", owner.folderRowId);
            createIntent.putExtra("allDay", owner.allDay);
            owner.activity.startActivity(createIntent);

            break;

        case 9:

            if (owner.selectedEvent != null) {
                CalendarEvent event = owner.selectedEvent;
                long begin =  event.utcBegin;
                long end = event.utcEnd;
                long id = event.eventId;
                // The selected instance's begin, end and id are handed to EventActions, which
                // carries out the deletion.
                owner.eventActions.deleteEventById(begin, end, id, -1);
            }

            break;

        default:
            return false;
        }

        return true;
    }
}
