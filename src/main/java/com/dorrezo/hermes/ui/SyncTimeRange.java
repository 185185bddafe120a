package com.dorrezo.hermes.ui;

import android.content.ContentValues;

/**
 * One sync time range of a day being edited (begin and end in minutes from midnight, 0 to 1440).
 * Edits stay in the range until refresh() writes them into its values.
 */
class SyncTimeRange {

    private final ContentValues values;
    private int start;
    private int end;
    private int syncMethod;

    SyncTimeRange(ContentValues values) {
        this.values = values;
        this.start = values.getAsInteger("begin");
        this.end = values.getAsInteger("end");
        this.syncMethod = values.getAsInteger("sync_method");
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }

    void setStart(int start) {
        this.start = start;
    }

    void setEnd(int end) {
        this.end = end;
    }

    void setSyncMethod(int syncMethod) {
        this.syncMethod = syncMethod;
    }

    /** The values this range was made from. */
    ContentValues getValues() {
        return values;
    }

    void refresh() {
        values.put("begin", start);
        values.put("end", end);
        values.put("sync_method", syncMethod);
    }
}
