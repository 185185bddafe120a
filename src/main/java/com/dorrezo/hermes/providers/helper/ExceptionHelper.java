package com.dorrezo.hermes.providers.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrezo.hermes.providers.EasCalendarsProvider;

import java.util.TimeZone;

/**
 * Stores exceptions of recurring events. The original start of each exception goes into the
 * EXDATE list that the master event keeps in its exrule column, so expansion skips that
 * occurrence; an exception that is not a deletion also gets its own eas_calendar row
 * (original_event_id = master, exception_id = the exception) carrying the changed fields.
 */
public class ExceptionHelper {

    /** Master columns copied to the row of a changed occurrence. */
    private static final String[] MASTER_COLUMNS = {
        "folder_rowid", "folder_id", "categories", "categories_index", "allday", "attendees_count",
        "description", "busy_status", "dt_stamp", "eventLocation", "meeting_status", "organizer_email",
        "organizer_name", "reminder", "sensitivity", "title", "timezone", "uid", "duration"
    };

    /** Exception column to event column, applied when the exception carries a value. */
    private static final String[][] OVERRIDES = {
        { "subject", "title" }, { "location", "eventLocation" }, { "body", "description" },
        { "busy_status", "busy_status" }, { "all_day_event", "allday" }, { "reminder", "reminder" },
        { "sensitivity", "sensitivity" }, { "meeting_status", "meeting_status" }, { "dt_stamp", "dt_stamp" }
    };

    public ExceptionHelper() {
    }

    /**
     * Inserts the exception row and updates its master. Returns the new exception row id, or -1
     * when the master event does not exist or the insert fails.
     */
    public long insertException(Uri uri, SQLiteDatabase db, ContentValues values, EasCalendarsProvider provider) {
        long masterId = values.getAsLong("event_id");
        ContentValues master = null;
        Cursor c = db.query("eas_calendar", null, "_id=?", new String[] { String.valueOf(masterId) },
                null, null, null);
        try {
            if (c.moveToFirst()) {
                master = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, master);
            }
        } finally {
            c.close();
        }
        if (master == null) {
            return -1;
        }

        TimeZone zone = eventZone(master);
        boolean allDay = master.getAsInteger("allday") != null && master.getAsInteger("allday").intValue() == 1;
        long originalStart = -1;
        String originalText = values.getAsString("exception_start_time");
        if (!TextUtils.isEmpty(originalText)) {
            originalStart = EventTimeConverter.parse(originalText, zone);
            if (allDay) {
                originalStart = EventTimeConverter.utcMidnight(originalStart, zone);
            }
            values.put("exception_start_time_millis", originalStart);
        }

        long exceptionId = db.insert("eas_exception", null, values);
        if (exceptionId <= 0) {
            return -1;
        }

        if (originalStart != -1) {
            String exdate = EventTimeConverter.format(originalStart);
            String list = master.getAsString("exrule");
            if (TextUtils.isEmpty(list)) {
                list = exdate;
            } else if (!("," + list + ",").contains("," + exdate + ",")) {
                list = list + "," + exdate;
            }
            ContentValues update = new ContentValues();
            update.put("exrule", list);
            db.update("eas_calendar", update, "_id=?", new String[] { String.valueOf(masterId) });
        }

        Integer deleted = values.getAsInteger("is_deleted");
        if ((deleted == null || deleted.intValue() != 1) && originalStart != -1) {
            ContentValues event = new ContentValues();
            for (String column : MASTER_COLUMNS) {
                event.put(column, master.getAsString(column));
            }
            for (String[] pair : OVERRIDES) {
                String value = values.getAsString(pair[0]);
                if (value != null) {
                    event.put(pair[1], value);
                }
            }
            long duration = 0;
            Long masterStart = master.getAsLong("start_time_millis");
            Long masterEnd = master.getAsLong("end_time_millis");
            if (masterStart != null && masterEnd != null) {
                duration = masterEnd - masterStart;
            }
            String start = values.getAsString("start_time");
            String end = values.getAsString("end_time");
            event.put("dtstart", !TextUtils.isEmpty(start) ? start : EventTimeConverter.format(originalStart));
            event.put("dtend", !TextUtils.isEmpty(end) ? end : EventTimeConverter.format(originalStart + duration));
            if (!TextUtils.isEmpty(start) || !TextUtils.isEmpty(end)) {
                // the changed times give a new length
                event.remove("duration");
            }
            event.put("original_event_id", masterId);
            event.put("exception_id", exceptionId);
            event.put("sync_dirty", 0);

            ContentValues prepared = EventDbHelper.prepareValues(provider.getContext(), event);
            long rowId = db.insert("eas_calendar", null, prepared);
            if (rowId > 0) {
                provider.fillEventValues(prepared, rowId, true, db);
                provider.applyEventUpdate(db, rowId, prepared);
            }
        }
        return exceptionId;
    }

    /**
     * Called after exception rows were deleted: the EXDATE list of every master that has one is
     * rebuilt from its remaining exceptions (NULL when none is left).
     */
    public void deleteExceptions(SQLiteDatabase db, String where, String[] whereArgs) {
        Cursor masters = db.query("eas_calendar", new String[] { "_id" }, "exrule IS NOT NULL", null,
                null, null, null);
        try {
            while (masters.moveToNext()) {
                long masterId = masters.getLong(0);
                StringBuilder list = new StringBuilder();
                Cursor ex = db.query("eas_exception", new String[] { "exception_start_time_millis" },
                        "event_id=? AND exception_start_time_millis IS NOT NULL",
                        new String[] { String.valueOf(masterId) }, null, null, "exception_start_time_millis");
                try {
                    while (ex.moveToNext()) {
                        if (list.length() > 0) {
                            list.append(',');
                        }
                        list.append(EventTimeConverter.format(ex.getLong(0)));
                    }
                } finally {
                    ex.close();
                }
                ContentValues update = new ContentValues();
                if (list.length() == 0) {
                    update.putNull("exrule");
                } else {
                    update.put("exrule", list.toString());
                }
                db.update("eas_calendar", update, "_id=?", new String[] { String.valueOf(masterId) });
            }
        } finally {
            masters.close();
        }
    }

    /** The zone of a stored event, read from its record in timezone as the expansion does. */
    static TimeZone eventZone(ContentValues event) {
        String record = event.getAsString("timezone");
        if (!TextUtils.isEmpty(record)) {
            return new MsTimeZoneParser(record).getTimeZone();
        }
        String javaZone = event.getAsString("timezone_java");
        return TimeZone.getTimeZone(TextUtils.isEmpty(javaZone) ? "UTC" : javaZone);
    }
}
