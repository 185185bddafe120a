/*
 * Creates and migrates the SQLite schema for synced calendar data: events, their alerts,
 * attendees, exceptions, computed instances, metadata and per-day busy bits. onCreate builds every
 * table, index and trigger in one pass and then runs the shared ProviderUtils setup for the event
 * table. onUpgrade patches an existing file according to oldVersion alone. Triggers keep child
 * rows consistent, so deleting an eas_calendar row also removes the rows that reference it.
 */
package com.dorrezo.hermes.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrezo.hermes.util.ProviderUtils;

/**
 * Supports creation and upgrade of Calendar-related databases.
 */
class CalendarDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The provider this helper serves; stored here but not read anywhere in this class.
     */
    final EasCalendarsProvider provider;

    public CalendarDatabaseHelper(EasCalendarsProvider provider, Context context,
            String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.provider = provider;
    }

    private void createCalendarTables(SQLiteDatabase db) {

        // Each event is unique per (folder_id, item_id), so inserting the same server item into
        // the same folder a second time breaks the constraint instead of adding a duplicate.
        // Inserts must supply dtstart, dtend, dt_stamp, timezone, timezone_java and uid, because
        // these columns are NOT NULL and have no default.
        db.execSQL("CREATE TABLE eas_calendar ( _id INTEGER PRIMARY KEY AUTOINCREMENT, folder_rowid INTEGER NOT NULL DEFAULT -1, folder_id TEXT NULL, item_id TEXT NULL, categories TEXT DEFAULT NULL, categories_index TEXT DEFAULT NULL, sync_dirty INTEGER NOT NULL DEFAULT 0, allday INTEGER DEFAULT 0, attendees_count INTEGER DEFAULT 0, description TEXT, body_truncated INTEGER DEFAULT 0, body_type INTEGER DEFAULT 1, busy_status INTEGER DEFAULT 2, dt_stamp TEXT NOT NULL, dtend TEXT NOT NULL, estimated_size INTEGER, exceptions_count INTEGER DEFAULT 0, eventLocation TEXT, meeting_status INTEGER DEFAULT 0, native_body_type INTEGER DEFAULT 1, organizer_email TEXT, organizer_name TEXT, recurrence_type INTEGER, recurrence_occurrences INTEGER, recurrence_interval INTEGER, recurrence_day_of_week INTEGER, recurrence_day_of_month INTEGER, recurrence_week_of_month INTEGER, recurrence_month_of_year INTEGER, recurrence_until TEXT, reminder INTEGER, sensitivity INTEGER DEFAULT 0, dtstart TEXT NOT NULL, title TEXT, timezone TEXT NOT NULL, start_time_millis INTEGER, end_time_millis INTEGER, last_time INTEGER, duration TEXT, rrule TEXT, rule_state INTEGER DEFAULT 0 , uid TEXT NOT NULL, exrule TEXT, original_event_id INTEGER, exception_id INTEGER, timezone_java TEXT NOT NULL, FOREIGN KEY (folder_id) REFERENCES folders(folder_id) , UNIQUE (folder_id,item_id));");
        // An event can have only one alert per (alarmTime, begin) pair. The event_id index created
        // next serves lookups and trigger deletes by event.
        db.execSQL("CREATE TABLE cal_alerts( _id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, begin INTEGER NOT NULL, end INTEGER NOT NULL, alarmTime INTEGER NOT NULL, creationTime INTEGER NOT NULL, receivedTime INTEGER NOT NULL, notifyTime INTEGER NOT NULL, state INTEGER NOT NULL, minutes INTEGER, FOREIGN KEY (event_id) REFERENCES eas_calendar(_id) , UNIQUE (alarmTime, begin, event_id));");
        db.execSQL("CREATE INDEX calendarAlertsEventIdIndex ON cal_alerts (event_id);");
        db.execSQL("CREATE TABLE eas_attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, name TEXT, email TEXT, status INTEGER DEFAULT 0, type INTEGER DEFAULT 0, FOREIGN KEY (event_id) REFERENCES eas_calendar(_id) );");
        db.execSQL("CREATE TABLE eas_exception (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, is_deleted INTEGER DEFAULT 0, exception_start_time TEXT, start_time TEXT, end_time TEXT, subject TEXT, body TEXT, body_truncated INTEGER DEFAULT 0, body_type INTEGER DEFAULT 1, location TEXT, sensitivity INTEGER DEFAULT 0, busy_status INTEGER DEFAULT 2, all_day_event INTEGER DEFAULT 0, reminder INTEGER, dt_stamp TEXT, exception_start_time_millis INTEGER  , meeting_status INTEGER DEFAULT 0, FOREIGN KEY (event_id) REFERENCES eas_calendar(_id) );");
        db.execSQL("CREATE TABLE cal_class (_id INTEGER PRIMARY KEY AUTOINCREMENT,folder_rowid INTEGER NOT NULL,color INTEGER NOT NULL);");

        // This table stores the Calendar Instances.
        db.execSQL("CREATE TABLE cal_instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, utc_begin INTEGER, utc_end INTEGER, start_day INTEGER, end_day INTEGER, start_minute INTEGER, end_minute INTEGER, FOREIGN KEY (event_id) REFERENCES eas_calendar(_id) , UNIQUE (event_id, utc_begin, utc_end));");
        db.execSQL("CREATE INDEX instancesStartDayIndex ON cal_instances (start_day);");

        // This table stores the Calendar metadata.
        db.execSQL("CREATE TABLE cal_metadata (_id INTEGER PRIMARY KEY AUTOINCREMENT, localTimezone TEXT, minInstance INTEGER, maxInstance INTEGER, minBusyBits INTEGER, maxBusyBits INTEGER );");
        db.execSQL("CREATE TABLE cal_busy_bits (day INTEGER PRIMARY KEY, busyBits INTEGER, allDayCount INTEGER);");

        // Deleting an event removes, by hand, its instances, attendees, exceptions and alerts. It
        // also removes any other event rows whose original_event_id points at the deleted row.
        db.execSQL("CREATE TRIGGER calEventsFkDelete DELETE ON eas_calendar BEGIN DELETE FROM cal_instances WHERE event_id = old._id;DELETE FROM eas_attendees WHERE event_id = old._id;DELETE FROM eas_exception WHERE event_id = old._id;DELETE FROM cal_alerts WHERE event_id = old._id;DELETE FROM eas_calendar WHERE original_event_id = old._id;END");

        // Deleting an exception row removes the event row that is linked to it through
        // exception_id.
        db.execSQL("CREATE TRIGGER calExceptionsFkDelete DELETE ON eas_exception BEGIN DELETE FROM eas_calendar WHERE exception_id= old._id;END");

        // create a trigger to delete the exceptions after removing the exrule from the event
        db.execSQL("CREATE TRIGGER calEvents_local_update_for_exception UPDATE OF exrule ON eas_calendar WHEN new.exrule IS NULL AND old.exrule IS NOT NULL  BEGIN DELETE FROM eas_calendar WHERE original_event_id=old._id;DELETE FROM eas_exception WHERE event_id=old._id;END");

        // Runs the shared ProviderUtils table setup after the calendar-specific schema, passing
        // the constant 4 and the event table name.
        ProviderUtils.createTables(db, 4,
                "eas_calendar");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createCalendarTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only oldVersion is read; newVersion is ignored. Version 1 gets the attempt-date and
        // categories columns. Version 2 rebuilds the delete-item trigger, has no break, and falls
        // into case 3, so it also gets the categories column. Version 3 only adds categories. Any
        // other value, including 4, leaves the schema unchanged.
        switch (oldVersion) {
            case 1:
                ProviderUtils.addAttemptDateColumn(db);
                ProviderUtils.addCategoriesColumn(db, "eas_calendar");
                // Each path records version 4 directly on the database, whatever newVersion is.
                db.setVersion(4);
                break;
            case 2:
                ProviderUtils.recreateDeleteItemTrigger(db, "eas_calendar");
                db.setVersion(4);
            case 3:
                ProviderUtils.addCategoriesColumn(db, "eas_calendar");
                db.setVersion(4);
                break;
            default:
                break;
        }
    }


}
