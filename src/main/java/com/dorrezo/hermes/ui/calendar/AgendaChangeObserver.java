/*
 * Keeps an agenda screen current: on every content change it can first ask CalendarRefresher to
 * refresh through the activity's resolver, then reloads and redraws the agenda on the activity.
 */
package com.dorrezo.hermes.ui.calendar;

import android.database.ContentObserver;
import android.os.Handler;

import com.dorrezo.hermes.providers.calendar.CalendarRefresher;

class AgendaChangeObserver extends ContentObserver {
    final AgendaActivity activity;

    private boolean syncOnChange = false;

    public AgendaChangeObserver(AgendaActivity activity, Handler handler, boolean syncOnChange) {
        super(handler);
        this.activity = activity;
        this.syncOnChange =syncOnChange;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        if(syncOnChange){
            CalendarRefresher.refresh(activity.getContentResolver());
        }
        activity.reloadAgenda();
        activity.redraw();
    }
}
