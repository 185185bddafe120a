/*
 * Fills caller-supplied arrays with one busy-bit value and one all-day count per day for a range
 * of days. EventLoader queues the task, and onSuccess runs the BusyBitsQuery with the loader's
 * resolver, writes the cursor rows into the arrays by day offset, and then posts the callback to
 * the loader's handler.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;

import com.dorrezo.hermes.providers.calendar.BusyBitsQuery;

// Loads busy bits and all-day counts for a range of days
class BusyBitsLoadTask implements LoadCallback {
    public int startDay;
    public int numDays;
    /**
     * Both arrays belong to the caller and are written in place; each must hold at least numDays
     * entries.
     */
    public int busyBits[];
    public int allDayCounts[];
    public Runnable callback;

    public BusyBitsLoadTask(int startDay, int numDays, int
            busyBits[], int allDayCounts[], Runnable callback){
        this.startDay = startDay;
        this.numDays = numDays;
        this.busyBits = busyBits;
        this.allDayCounts = allDayCounts;
        this.callback = callback;
    }


    @Override
    public void onSuccess(EventLoader loader, long request) {

        Handler handler = loader.handler;
        ContentResolver cr = loader.resolver;

        // Every slot is cleared first, so days with no cursor row stay at zero rather than keeping
        // values from an earlier load.
        for (int i = 0; i < numDays; i++) {
            busyBits[i] = 0;
            allDayCounts[i] = 0;
        }

        Cursor c = BusyBitsQuery.query(cr, startDay, numDays, request);

        try {
            int EVENT_INDEX_DAY = c.getColumnIndexOrThrow("day");
            int EVENT_INDEX_BUSYBITS = c.getColumnIndexOrThrow("busyBits");
            int EVENT_INDEX_ALLDAY_COUNT = c.getColumnIndexOrThrow("allDayCount");

            while (c.moveToNext()) {
                // The index is the offset from startDay: with startDay 100, a row for day 103 goes
                // to index 3.
                int day = c.getInt(EVENT_INDEX_DAY) - startDay;
                busyBits[day] = c.getInt(EVENT_INDEX_BUSYBITS);
                allDayCounts[day] = c.getInt(EVENT_INDEX_ALLDAY_COUNT);
            }
        } finally {
            if(c != null){
                c.close();
            }
        }

        // The callback goes through the loader's handler, so it runs on that handler's thread
        // after the arrays are filled, not on the thread that ran the query.
        handler.post(callback);
    }

    @Override
    public void onFailure(EventLoader eventLoader, long requestId) {
    }
}
