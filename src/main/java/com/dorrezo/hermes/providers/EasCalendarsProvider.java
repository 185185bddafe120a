/*
 * Serves a calendar store kept in SQLite. Each URI is matched to a table: commands, folders,
 * eas_calendar, eas_exception, eas_attendees, cal_alerts or cal_class. Two derived tables,
 * cal_instances and cal_busy_bits, are filled on demand whenever a query asks for a time range.
 * CalendarMetadataCache records which instance range, which busy-bit day range and which device
 * time zone were last expanded. Folder, exception and metadata changes clear that record so the
 * next range query expands again. Client deletes of events are turned into queued command rows.
 * Alarm work runs on background threads started by the nested receiver. runScheduleNextAlarm
 * expands instances for a one-day window, creates or updates alert rows through CalendarAlerts,
 * arms AlarmManager, and books its own next check.
 */
package com.dorrezo.hermes.providers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;

import com.dorrezo.hermes.providers.alerts.CalendarAlerts;
import com.dorrezo.hermes.providers.helper.CalendarBusyBits;
import com.dorrezo.hermes.providers.helper.CalendarMetadataCache;
import com.dorrezo.hermes.providers.helper.DurationParser;
import com.dorrezo.hermes.providers.helper.EasCalendarReceiver;
import com.dorrezo.hermes.providers.helper.EventDbHelper;
import com.dorrezo.hermes.providers.helper.ExceptionHelper;
import com.dorrezo.hermes.providers.helper.MsTimeZoneParser;
import com.dorrezo.hermes.providers.helper.RecurrenceException;
import com.dorrezo.hermes.providers.helper.RecurrenceExpander;
import com.dorrezo.hermes.providers.helper.RecurrenceSet;
import com.dorrezo.hermes.providers.helper.ScheduleRecord;
import com.dorrezo.hermes.util.EasCalendarCommands;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.ProviderUtils;
import com.dorrezo.hermes.ui.calendar.AlertReceiver;

import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * The platform creates this provider. dbHelper and cacheHelper are assigned only in onCreate, so
 * every query, insert, update and delete depends on onCreate having run first.
 */
public final class EasCalendarsProvider extends ContentProvider {

    static final String TAG = EasCalendarsProvider.class.getSimpleName();

    /**
     * Opened lazily through getReadableDatabase or getWritableDatabase at the start of each
     * operation. insertRow and the bulkInsert loop get the same database object, so rows inserted
     * in bulk join the transaction that bulkInsert opened.
     */
    SQLiteOpenHelper dbHelper;
    /**
     * Shared record of expansion state. label holds the time zone id the instances were built in.
     * startMillis and endMillis bound the expanded instance range. startHour and endHour hold the
     * busy-bit range, which computeBusyBits compares with Julian day numbers.
     */
    CalendarMetadataCache cacheHelper;

    static final String localTimeZoneId = TimeZone.getDefault().getID();

    /**
     * computeBusyBits reads these columns by position, indices 0 to 4, so reordering this array
     * changes which value becomes the start day, end day, start minute, end minute or all-day
     * flag.
     */
    private static final String[] instanceColumns = new String[] {
        "start_day",
        "end_day",
        "start_minute",
        "end_minute",
        "allday"
    };

    /**
     * Guards the lazy lookup of alarmManager, since alarm scheduling runs on threads started by
     * scheduleAlarmsAsync and refreshAsync.
     */
    private final Object lock = new Object();

    /**
     * Cached after the first successful lookup in getAlarmManager and reused by every later
     * scheduling pass.
     */
    private AlarmManager alarmManager;

    /**
     * Codes returned by uriMatcher. getType, query, insertRow, update and delete each switch on
     * them to pick a table and a code path.
     */
    private static final int COMMANDS = 11;
    private static final int FOLDERS = 101;
    private static final int FOLDERS_ID = 102;
    private static final int EVENTS = 201;
    private static final int EVENTS_ID = 203;
    private static final int EVENTS_RECURRENCE = 216;
    private static final int EXCEPTIONS = 206;
    private static final int EXCEPTIONS_ID = 207;
    private static final int ATTENDEES = 204;
    private static final int ATTENDEES_ID = 205;
    private static final int INSTANCES = 208;
    private static final int CONFLICT = 216;
    private static final int BUSYBITS = 209;
    private static final int CALENDAR_ALERTS = 210;
    private static final int CALENDAR_ALERTS_ID = 211;
    private static final int CALENDAR_ALERTS_BY_INSTANCE = 212;
    private static final int CALENDAR_METADATA = 213;
    private static final int CALENDAR_CLASS = 214;
    private static final int CALENDAR_CLASS_ID = 215;
    private static final int SCHEDULE_ALARM_REMOVE= 217;

    /**
     * Built as a field initializer holding this provider. onCreate registers it, and it forwards
     * system and app broadcasts to scheduleAlarmsAsync and refreshAsync.
     */
    public CalendarReceiver calendarReceiver = new CalendarReceiver(this);
    /**
     * Handles exception inserts and the follow-up work after a bulk exception delete. It is called
     * with this provider or the open database.
     */
    ExceptionHelper exceptionHelper = new ExceptionHelper();

    private static final UriMatcher uriMatcher;
    static {
        // A URI that matches no pattern returns NO_MATCH. getType, query, update and delete then
        // throw IllegalArgumentException, while insertRow returns null, which makes insert throw
        // SQLException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "commands", COMMANDS);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "folders", FOLDERS);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "folders/#", FOLDERS_ID);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "eas_calendars", EVENTS);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "eas_calendars/#", EVENTS_ID);
        // Segments 2 and 3 carry begin and end in milliseconds. query parses segment 4 and
        // discards it.
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "eas_calendars/recurrence/*/*/*/*", EVENTS_RECURRENCE);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "exceptions", EXCEPTIONS);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "exceptions/#", EXCEPTIONS_ID);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "eas_attendees", ATTENDEES);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "eas_attendees/#", ATTENDEES_ID);
        // Segments after "when" are begin millis, end millis and a folder row id. A folder id of
        // zero or less, or one that does not parse, means no folder filter.
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "instances/when/*/*/*", INSTANCES);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "instances/conflict/*/*/*", CONFLICT);
        // Same layout as instances, but the first two values are Julian day numbers rather than
        // milliseconds.
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "busybits/when/*/*/*", BUSYBITS);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "calendar_alerts", CALENDAR_ALERTS);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "calendar_alerts/#", CALENDAR_ALERTS_ID);
        // Read as a grouped view of alerts, one row per event and begin time. See the groupBy set
        // in query.
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "calendar_alerts/by_instance", CALENDAR_ALERTS_BY_INSTANCE);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "calendar_metadata", CALENDAR_METADATA);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "calendar_class", CALENDAR_CLASS);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "calendar_class/#", CALENDAR_CLASS_ID);
        // This path is handled only by update, where it starts an alarm rescheduling thread.
        // getType has no case for it and throws.
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_calendars", "eas_calendars/schedule_alarm_remove", SCHEDULE_ALARM_REMOVE);
    }

    /**
     * Does no database work, so the file is opened only on first use. The version 4 passed to
     * CalendarDatabaseHelper drives its upgrade handling.
     */
    @Override
    public boolean onCreate() {
        cacheHelper = new CalendarMetadataCache();
        dbHelper = new CalendarDatabaseHelper(this, getContext(), "eas_calendars.db", null, 4);

        // register for internal events
        IntentFilter filter = new IntentFilter();
        // A time zone change invalidates instances built in the old zone, so the receiver both
        // refreshes and reschedules.
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // The action string is spelled exactly as used by scheduleNextAlarmCheck and the receiver;
        // all three must stay identical.
        filter.addAction("com.dorrezo.hermes.intent.action.ALRAM_SCHEDULE");
        // Broadcast by the sync side with item counts. The receiver reacts only to calendar folder
        // changes.
        filter.addAction("com.dorrezo.hermes.intent.action.ITEM_CHANGES_OCCURRED");
        // onReceive runs on the main thread. The receiver therefore only starts threads and never
        // touches the database directly.
        getContext().registerReceiver(calendarReceiver, filter);

        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Reports a directory type for collection URIs and an item type for URIs ending in an id. Any
     * code without a case, such as SCHEDULE_ALARM_REMOVE, throws IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        String contentType;
        switch(uriMatcher.match(uri)) {
            case COMMANDS:      contentType = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_calendars.commands";  break;

            case FOLDERS:       contentType = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_calendars.folders";  break;
            case FOLDERS_ID:    contentType = "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.eas_calendars.folders"; break;

            case ATTENDEES:     contentType = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_calendars.eas_attendees";  break;
            case ATTENDEES_ID:  contentType = "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.eas_calendars.eas_attendees"; break;

            case EVENTS:        contentType = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_calendars.eas_calendars";  break;
            case EVENTS_ID:     contentType = "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.eas_calendars.eas_calendars"; break;

            case EXCEPTIONS:    contentType = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_calendars.exceptions";  break;
            case EXCEPTIONS_ID: contentType = "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.eas_calendars.exceptions"; break;

            case BUSYBITS:          contentType = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_calendars.busybits"; break;

            // Conflict URIs match with the same numeric code, so they also report the instances
            // type.
            case EVENTS_RECURRENCE:
            case INSTANCES:         contentType = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_calendars.instances";  break;

            case CALENDAR_ALERTS:           contentType = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_calendars.calendar_alerts"; break;
            case CALENDAR_ALERTS_ID:        contentType = "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.eas_calendars.calendar_alerts"; break;
            case CALENDAR_ALERTS_BY_INSTANCE:  contentType = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_calendars.calendar_alerts-instance";  break;

            case CALENDAR_METADATA:           contentType = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_calendars.calendar_metadata"; break;

            case CALENDAR_CLASS:           contentType = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_calendars.calendar_class"; break;
            case CALENDAR_CLASS_ID:        contentType = "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.eas_calendars.calendar_class"; break;

            default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return contentType;
    }

    // query

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null for every route except CALENDAR_ALERTS_BY_INSTANCE.
        String groupBy = null;
        Cursor ret = null;
        Cursor c;
        long start = 0;
        long end = 0;

        // Every branch below either sets tables on builder or hands builder to appendInstanceQuery
        // or appendBusyBitsQuery. Those two expand the derived tables first. A single
        // builder.query at the end then runs with the caller's projection, selection and sort
        // order.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case COMMANDS:      builder.setTables("commands"); break;

            case FOLDERS:       builder.setTables("folders"); break;

            case FOLDERS_ID:
                builder.setTables("folders");
                // Path segment 1 is the row id, and it is concatenated into the WHERE text as is.
                // For example, folders/12 yields _id=12.
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;

            case CALENDAR_ALERTS_BY_INSTANCE:
                // Groups joined alert rows so that each event and begin time pair appears once.
                groupBy = "event_id,begin";
                // falls through
            case CALENDAR_ALERTS:
                // An implicit join. The appended condition pairs each alert with the event it
                // belongs to.
                builder.setTables("cal_alerts,eas_calendar");
                builder.appendWhere("eas_calendar._id=cal_alerts.event_id");
                break;

            case CALENDAR_ALERTS_ID:
                builder.setTables("cal_alerts,eas_calendar");
                // appendWhere concatenates fragments with no separator, so " and " must be
                // appended on its own between the two conditions.
                builder.appendWhere("cal_alerts._id=" + uri.getLastPathSegment());
                builder.appendWhere(" and ");
                builder.appendWhere("eas_calendar._id=cal_alerts.event_id");
                break;

            // CONFLICT shares this code
            case EVENTS_RECURRENCE:
                // the fifth path segment is parsed but not used
                try {
                    Long.valueOf(uri.getPathSegments().get(4)).longValue();
                } catch (NumberFormatException e) {
                }
                try {
                    // Segment indices are the same for recurrence and conflict URIs: 0 and 1 are
                    // fixed words, 2 is begin and 3 is end. A value that does not parse is
                    // reported as IllegalArgumentException rather than NumberFormatException.
                    start = Long.valueOf(uri.getPathSegments().get(2)).longValue();
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Cannot parse begin " + uri.getPathSegments().get(2));
                }
                try {
                    end = Long.valueOf(uri.getPathSegments().get(3)).longValue();
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Cannot parse end " + uri.getPathSegments().get(3));
                }
                // A null extra condition means the instance query is not restricted to one folder.
                appendInstanceQuery(db, builder, start, end, projection, selection, sortOrder, null);
                break;

            case INSTANCES:
                // Stays empty when no usable folder id is given. appendInstanceQuery treats an
                // empty string as no filter.
                StringBuffer selectionWithFolderId = new StringBuffer();
                try {
                    // For example, instances/when/1000/2000/7 yields the clause folder_rowid = 7,
                    // while a folder id of 0 adds nothing.
                    long folderId = Long.valueOf(uri.getPathSegments().get(4)).longValue();
                    if (folderId > 0) {
                        selectionWithFolderId.append(folderRowIdClause(folderId));
                    }
                } catch (NumberFormatException e) {
                }
                try {
                    start = Long.valueOf(uri.getPathSegments().get(2)).longValue();
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Cannot parse begin " + uri.getPathSegments().get(2));
                }
                try {
                    end = Long.valueOf(uri.getPathSegments().get(3)).longValue();
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Cannot parse end " + uri.getPathSegments().get(3));
                }
                // The folder clause is passed in the parameter named timeZone, and
                // appendInstanceQuery appends it as an extra WHERE condition.
                appendInstanceQuery(db, builder, start, end, projection, selection, sortOrder, selectionWithFolderId.toString());
                break;

            case EVENTS:        builder.setTables("eas_calendar"); break;

            case EVENTS_ID:
                builder.setTables("eas_calendar");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;

            case EXCEPTIONS:    builder.setTables("eas_exception"); break;

            case EXCEPTIONS_ID:
                builder.setTables("eas_exception");
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;

            case ATTENDEES:
                // Joins attendees to their event row, so attendee queries can select event columns
                // as well.
                builder.setTables("eas_attendees,eas_calendar");
                builder.appendWhere("eas_calendar._id=eas_attendees.event_id");
                break;

            case ATTENDEES_ID:
                builder.setTables("eas_attendees,eas_calendar");
                builder.appendWhere("eas_attendees._id=" + uri.getPathSegments().get(1));
                builder.appendWhere(" and ");
                builder.appendWhere("eas_calendar._id=eas_attendees.event_id");
                break;

            case BUSYBITS:
                int startDay;
                try {
                    // Day values are Julian day numbers. A bad value becomes
                    // IllegalArgumentException naming the segment.
                    startDay = Integer.valueOf(uri.getPathSegments().get(2)).intValue();
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Cannot parse start day " + uri.getPathSegments().get(2));
                }
                int endDay;
                try {
                    endDay = Integer.valueOf(uri.getPathSegments().get(3)).intValue();
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Cannot parse end day " + uri.getPathSegments().get(3));
                }
                StringBuffer selectionWithFolderId2 = new StringBuffer();
                try {
                    long folderId2 = Long.valueOf(uri.getPathSegments().get(4)).longValue();
                    if (folderId2 > 0) {
                        selectionWithFolderId2.append(folderRowIdClause(folderId2));
                    }
                } catch (NumberFormatException e) {
                }
                // The folder clause only limits which instances feed the bit computation. The rows
                // returned are selected from cal_busy_bits by day range alone.
                appendBusyBitsQuery(db, builder, startDay, endDay, selectionWithFolderId2.toString());
                break;

            case CALENDAR_CLASS_ID:
                // Sets the id condition before falling through to the table name. The order does
                // not matter, because the builder only combines them at query time.
                builder.appendWhere("_id=" + uri.getPathSegments().get(1));
                // falls through
            case CALENDAR_CLASS:
                builder.setTables("cal_class");
                break;

            // Also reached for CALENDAR_METADATA and SCHEDULE_ALARM_REMOVE, which query does not
            // serve.
            default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (db != null) {
            try {
                // Any exception here is printed and swallowed, so the caller gets null instead of
                // an exception. A null db also yields null.
                c = builder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
                ret = c;
                // Binds the cursor to the requested URI. notifyChange calls on that URI from
                // insert, update and delete then reach observers of this cursor.
                if (c != null) c.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * The id is a long, so the text is always a plain number. For example, 12 gives folder_rowid =
     * 12.
     */
    private static String folderRowIdClause(long folderId) {
        return "folder_rowid = " + folderId;
    }

    /**
     * Shared by insert and bulkInsert, and sends no change notifications itself. Returns null for
     * routes it does not handle, such as item URIs, and for inserts that report no row id.
     */
    private Uri insertRow(Uri uri, ContentValues initialValues) {
        final long INSERT_FAILED = -1;
        long rowId = INSERT_FAILED;
        Uri retUri = null;

        // Replacing null with empty values makes the required-key checks below throw
        // IllegalArgumentException with a message instead of failing later.
        if (initialValues == null) {
            initialValues = new ContentValues();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch ((uriMatcher.match(uri))) {
            case COMMANDS:
                if (initialValues != null) {
                    // command 400 is answered without being stored
                    if (400 == initialValues.getAsInteger("command").intValue()) {
                        retUri = ContentUris.withAppendedId(EasCalendarCommands.commandsUri, 0);
                    } else {
                        // retUri is set here, so the row-id step after the switch leaves the
                        // result as the base commandsUri, whatever id db.insert returns.
                        rowId = db.insert("commands", null, initialValues);
                        retUri = EasCalendarCommands.commandsUri;
                    }
                }
                else {
                    retUri = EasCalendarCommands.commandsUri;
                }
                break;

            case FOLDERS:
                rowId = db.insert("folders", null, initialValues);
                break;

            case EVENTS:
                Context context = getContext();
                if (db != null) {
                    // EventDbHelper builds the result URI itself and leaves rowId at -1, so the
                    // row-id step after the switch does not run for events.
                    retUri = EventDbHelper.insertEvent(initialValues, uri, db, context, this);
                }
                break;

            case CALENDAR_ALERTS:
                if (db == null) break;

                // Alerts are only meaningful joined to an event. Queries join cal_alerts.event_id
                // to eas_calendar._id, so a row without it would never be returned.
                if (!initialValues.containsKey("event_id")) {
                    throw new IllegalArgumentException("CalendarAlerts values must contain an event_id");
                }
                rowId = db.insert("cal_alerts", null, initialValues);
                break;

            case CALENDAR_CLASS:
                if (db == null) break;

                if (!initialValues.containsKey("folder_rowid")) {
                    throw new IllegalArgumentException("CalendarClass values must contain an folder_rowid");
                }
                rowId = db.insert("cal_class", null, initialValues);
                break;

            case ATTENDEES:
                if (!initialValues.containsKey("event_id")) {
                    throw new IllegalArgumentException("Attendees values must contain an event_id");
                }

                if (db != null) {
                    rowId = db.insert("eas_attendees", null, initialValues);
                }
                break;

            case EXCEPTIONS:
                if (!initialValues.containsKey("event_id")) {
                    throw new IllegalArgumentException("Exceptions values must contain an event_id");
                }

                if (db != null) {
                    // After the exception row is stored, resetTimeZoneCache clears the metadata
                    // that ensureInstancesExpanded reads. The changed recurrence data can then be
                    // expanded again on a later range query.
                    rowId = exceptionHelper.insertException(uri, db, initialValues, this);
                    resetTimeZoneCache(db);
                }
                break;

            // Unhandled routes leave both rowId and retUri unset, so insertRow returns null.
            default:
                break;

        }

        // db.insert reports failure as -1, and row ids start at 1. For example, rowId 5 on the
        // folders URI returns folders/5.
        if (rowId > 0 && retUri == null) {
            retUri = ContentUris.withAppendedId(uri, rowId);
        }

        return retUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int ret = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if ((db != null) && (values != null)) {

            db.beginTransaction();
            try {
                int len = values.length;
                for (int i = 0; i < len; i++) {
                    insertRow(uri, values[i]);
                }
                db.setTransactionSuccessful();
                // The count is the number of value sets supplied, not the number of rows stored. A
                // row whose insertRow returned null still counts.
                ret = len;
            } finally {
                db.endTransaction();
            }
        }

        // One notification on the collection URI covers the whole batch. Nothing is sent when
        // isServerUri is true for the URI.
        if (ret > 0 && !ProviderUtils.isServerUri(uri)) getContext().getContentResolver().notifyChange(uri, null);

        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = insertRow(uri, values);

        // Turns a null from insertRow into SQLException. That covers unhandled routes as well as
        // failed inserts.
        if (result == null) {
            Log.e(TAG, values.toString());
            throw new SQLException("Failed to insert row into: " + uri);
        }

        // Notifies on the new row's URI, not the collection URI, unless isServerUri is true.
        if (!ProviderUtils.isServerUri(uri)) getContext().getContentResolver().notifyChange(result, null);

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int ret = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case COMMANDS:
                ret = db.update("commands", values, where, whereArgs);
                break;

            case FOLDERS:
                ret = db.update("folders", values, where, whereArgs);
                // Folder changes can alter which events and time zones feed the instances, so the
                // cached expansion record is cleared.
                resetTimeZoneCache(db);
                break;

            case FOLDERS_ID:
                ret = db.update("folders", values, BaseColumns._ID + "=" + uri.getPathSegments().get(1)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                resetTimeZoneCache(db);
                break;

            case EVENTS:
                if (db != null) {
                    // Event updates go through EventDbHelper with this provider, which also
                    // receives the context and the caller's where clause.
                    ret = EventDbHelper.updateEvents(values, uri, db, getContext(), where, whereArgs, this);
                }
                break;

            case EVENTS_ID:
                if (db != null) {
                    ret = EventDbHelper.updateEventById(values, uri, db, getContext(), where, whereArgs, this);
                }
                break;

            case ATTENDEES:
                if (db != null) {
                    ret = db.update("eas_attendees", values, where, whereArgs);
                }
                break;

            case ATTENDEES_ID:
                if (db != null) {
                    ret = db.update("eas_attendees", values, BaseColumns._ID + "=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                }
                break;

            case EXCEPTIONS_ID:
                if (db != null) {
                    ret = db.update("eas_exception", values, BaseColumns._ID + "=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);

                    // An edited exception changes the recurrence result, so the expansion record
                    // is cleared, as it is after an exception insert.
                    resetTimeZoneCache(db);
                }
                break;

            case CALENDAR_ALERTS:
                if (db != null) {
                    ret = db.update("cal_alerts", values, where, whereArgs);
                }
                break;

            case CALENDAR_ALERTS_ID:
                if (db != null) {
                    ret = db.update("cal_alerts", values, BaseColumns._ID + "=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                }
                break;

            case CALENDAR_CLASS:
                if (db != null) {
                    ret = db.update("cal_class", values, where, whereArgs);
                }
                break;

            case CALENDAR_CLASS_ID:
                if (db != null) {
                    ret = db.update("cal_class",
                            values,
                            BaseColumns._ID + "=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                }
                break;

            case SCHEDULE_ALARM_REMOVE:
                // The values and where arguments are ignored and 0 is returned. Only the thread
                // start matters, and isRemoveUri picks its removing flag.
                if (ProviderUtils.isRemoveUri(uri)) {
                    scheduleAlarmsAsync(true);
                } else {
                    scheduleAlarmsAsync(false);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Sent even when no row changed, for example when the where clause matched nothing.
        if (!ProviderUtils.isServerUri(uri)) getContext().getContentResolver().notifyChange(uri, null);

        return ret;
    }

    /**
     * Turns each event matching the where clause into a command row with code 401, the given
     * folder kind, the event's row id, folder_id and item_id. The event rows themselves are left
     * in place. Returns the number of matching events, so a where of "_id=7" that matches one row
     * yields 1.
     */
    private int queueCommands(SQLiteDatabase db, int label, String where, String[] args) {
        int retVal = 0;
        Cursor cur = db.query("eas_calendar", new String[] {"_id", "folder_id", "item_id"}, where, args, null, null, null);

        if (cur != null) {
            try {
                // An empty match skips both the inserts and the broadcast and returns 0.
                if (cur.moveToFirst()) {
                    do {
                        ContentValues newRow = new ContentValues();
                        newRow.put("command", Integer.valueOf(401));
                        newRow.put("folder_kind", Integer.valueOf(label));
                        newRow.put("item_rowid", Long.valueOf(cur.getLong(0)));
                        newRow.put("folder_id", cur.getString(1));
                        newRow.put("item_id", cur.getString(2));
                        db.insert("commands", null, newRow);
                    } while (cur.moveToNext());
                    // One COMMAND_QUEUED broadcast is sent per call, whatever the number of queued
                    // rows, and it carries the folder kind so receivers can filter.
                    Intent cmdIntent = new Intent();
                    cmdIntent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
                    cmdIntent.putExtra("FolderKind", label);
                    getContext().sendBroadcast(cmdIntent);
                }
                retVal = cur.getCount();
            } finally {
                cur.close();
            }
        }
        return retVal;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int ret = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Uri notifyUri = null;
        switch (uriMatcher.match(uri)) {
            case COMMANDS:
                ret = db.delete("commands", where, selectionArgs);
                break;

            case FOLDERS:
                ret = db.delete("folders", where, selectionArgs);
                // Removing folders changes the calendar list, so observers of calendarsUri are
                // notified in addition to the folder URI.
                notifyUri = EasCalendars.calendarsUri;
                resetTimeZoneCache(db);
                break;

            case FOLDERS_ID:
                ret = db.delete("folders",
                        BaseColumns._ID + "=" + uri.getPathSegments().get(1)
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
                notifyUri = EasCalendars.calendarsUri;
                resetTimeZoneCache(db);
                break;

            case EVENTS:
                // Only server URIs delete event rows directly. Any other caller gets command rows
                // queued with folder kind 4, and the events stay in eas_calendar.
                if (ProviderUtils.isServerUri(uri)) {
                    ret = db.delete("eas_calendar", where, selectionArgs);
                } else {
                    ret = queueCommands(db, 4, where, selectionArgs);
                }
                break;

            case EVENTS_ID:
                if (ProviderUtils.isServerUri(uri)) {
                    ret = db.delete("eas_calendar", BaseColumns._ID + "=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
                } else {
                    ret = queueCommands(db, 4, BaseColumns._ID + "=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
                }
                break;

            case ATTENDEES:
                if (db != null) {
                    ret = db.delete("eas_attendees", where, selectionArgs);
                }
                break;

            case ATTENDEES_ID:
                if (db != null) {
                    ret = db.delete("eas_attendees", BaseColumns._ID + "=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
                }
                break;

            case EXCEPTIONS:
                if (db != null) {
                    ret = db.delete("eas_exception", where, selectionArgs);
                    // deleteExceptions runs only when rows were actually removed, and receives the
                    // same where clause and arguments as the delete.
                    if (ret != 0) {
                        exceptionHelper.deleteExceptions(db, where, selectionArgs);
                    }
                }
                break;

            case EXCEPTIONS_ID:
                if (db != null) {
                    ret = db.delete("eas_exception", BaseColumns._ID + "=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
                }
                break;

            case CALENDAR_ALERTS:
                if (db != null) {
                    ret = db.delete("cal_alerts", where, selectionArgs);
                }
                break;

            case CALENDAR_ALERTS_ID:
                if (db != null) {
                    ret = db.delete("cal_alerts", BaseColumns._ID + "=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
                }
                break;

            case CALENDAR_METADATA:
                // Deletes no rows and returns 0. A delete on the metadata URI is simply a way to
                // force re-expansion on the next range query.
                resetTimeZoneCache(db);
                break;

            case CALENDAR_CLASS_ID:
                if (db != null) {
                    ret = db.delete("cal_class", BaseColumns._ID + "=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Both notifications can fire: first the requested URI, unless isServerUri is true, then
        // calendarsUri after a folder delete.
        if (!ProviderUtils.isServerUri(uri)) getContext().getContentResolver().notifyChange(uri, null);

        if (notifyUri != null) {
            getContext().getContentResolver().notifyChange(notifyUri, null);
        }

        return ret;
    }

    // schedule

    public void scheduleAlarmsAsync(boolean removing) {
        CalendarFolderThread cft = new CalendarFolderThread(this, removing);
        cft.start();
    }

    /**
     * Like scheduleAlarmsAsync, this starts a fresh CalendarTimezoneThread on each call and does
     * not wait for it.
     */
    public void refreshAsync() {
        CalendarTimezoneThread ctt = new CalendarTimezoneThread(this);
        ctt.start();
    }

    /**
     * When context is null, the method returns null without caching, so a later call with a
     * context can still obtain the service.
     */
    private AlarmManager getAlarmManager(Context context) {
        synchronized (lock) {
            if (null == alarmManager) {
                if (null == context) {
                    Log.e(TAG, "getAlarmManager() cannot get Context");
                    return null;
                }
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            return alarmManager;
        }
    }

    /**
     * Removes only alert rows in state 0 from the table. Alarms already handed to AlarmManager are
     * not cancelled here.
     */
    public static void cancelScheduledAlarms(SQLiteDatabase db) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "removing scheduled alarms");
        }
        db.delete("cal_alerts", "state=0", null);
    }

    /**
     * The purge and the rescheduling share one transaction. If runScheduleNextAlarm throws, the
     * deleted state-0 alerts are rolled back too.
     */
    public void refreshAlarmsInTransaction(boolean purge, SQLiteDatabase db, Context context, String timeZone) {
        db.beginTransaction();
        try {
            if (purge) cancelScheduledAlarms(db);

            runScheduleNextAlarm(db, context, timeZone);
            
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses loadMetadata, while the expansion code uses getMetadata. The label is compared with the
     * current device zone, and a null label counts as different.
     */
    public void refreshAlarms(SQLiteDatabase db, Context context, String timeZone) {
        // Compare the time zone stored in the metadata with the current one.
        // If it changed, rebuild the instances before rescheduling.
        ScheduleRecord metadata = cacheHelper.loadMetadata(db);
        String localTimezone = TimeZone.getDefault().getID();
        if (TextUtils.equals(metadata.label, localTimezone)) {
            rescheduleNextAlarm(context);
        } else {
            // The time zones changed and we need to regenerate the
            // instances and reschedule the alarms.

            // Pick a range for the regeneration based on the current date.
            long now = System.currentTimeMillis();
            // Builds midnight on the first of the current month in the device zone. Called
            // mid-month at 10:00, start becomes the 1st at 00:00:00, and end is 5356800000 ms (62
            // days) later.
            Time time = new Time();
            time.set(now);
            time.monthDay = 1;
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
            // normalize(true) ignores the isDst field and recomputes it, so a start time set
            // across a DST boundary still normalizes consistently.
            long start = time.normalize(true);
            long end = start + 5356800000L;

            // Regenerate the instances and busy bits for the new time zone.
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // The builder is only configured and never queried. The call is made for its side
            // effect, which is expanding instances over the range.
            appendInstanceQuery(db, qb, start, end, new String[] {
                "_id"
            }, null, null, timeZone);
            // gmtoff converts the millisecond start to the local Julian day. The busy bits then
            // cover that day and the 31 days after it, 32 days in all.
            int startDay = Time.getJulianDay(start, time.gmtoff);
            int endDay = startDay + 31;
            appendBusyBitsQuery(db, new SQLiteQueryBuilder(), startDay, endDay, timeZone);
            rescheduleNextAlarm(context);
        }
    }

    /**
     * Does nothing when no AlarmManager can be obtained. Otherwise CalendarAlerts.scheduleAlarms
     * does the actual work through the content resolver.
     */
    private void rescheduleNextAlarm(Context context) {
        AlarmManager alarmManager = getAlarmManager(context);
        if (null != alarmManager) {
            ContentResolver resolver = context.getContentResolver();
            CalendarAlerts.scheduleAlarms(resolver, context, alarmManager);
        }
    }

    /**
     * The explicit component and fixed request code 0 make every call target the same
     * PendingIntent slot. Cancelling the old one first guarantees that only one pending check
     * exists at a time.
     */
    void scheduleNextAlarmCheck(long triggerTime, AlarmManager alarmManager, Context context) {
        if (null == alarmManager) {
            Log.e(TAG, "scheduleNextAlarmCheck() cannot get AlarmManager");
            return;
        }
        Intent i = new Intent("com.dorrezo.hermes.intent.action.ALRAM_SCHEDULE");
        i.setClass(context, EasCalendarReceiver.class);
        
        // Cancel a pending alarm check before setting the new one.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_NO_CREATE);
        if (pending != null) {
            alarmManager.cancel(pending);
        }

        // FLAG_CANCEL_CURRENT discards any matching PendingIntent and builds a fresh one from the
        // current intent.
        pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Time time = new Time();
            time.set(triggerTime);
            String timeStr = time.format(" %a, %b %d, %Y %I:%M%P");
            Log.d(TAG, "scheduleNextAlarmCheck at: " + triggerTime + timeStr);
        }

        // RTC_WAKEUP fires at wall-clock triggerTime and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pending);
    }

    /**
     * The search window opens two hours in the past and spans one day. At 12:00 it runs from 10:00
     * today to 10:00 tomorrow, so alarms that should have fired shortly before are still picked
     * up.
     */
    public void runScheduleNextAlarm(SQLiteDatabase db, Context context, String timeZone) {
        AlarmManager alarmManager = getAlarmManager(context);

        if (null == alarmManager) {
            Log.e(TAG, "Failed to find the AlarmManager. Could not schedule the next alarm!");
        } else {
            long currentTime = System.currentTimeMillis();

            long tmpStartTime = currentTime - DateUtils.HOUR_IN_MILLIS * 2;
            long start = tmpStartTime;

            long end = start + DateUtils.DAY_IN_MILLIS;

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Time time = new Time();
                time.set(start);
                String schedTime= time.format(" %a, %b %d, %Y %I:%M%P");
                Log.d(TAG, "runScheduleNextAlarm() start search: " + schedTime);
            }

            // Drop alerts whose alarm time lies more than 170 hours in the past
            db.delete("cal_alerts", "alarmTime<" + (currentTime - 612000000L), null);

            ContentResolver resolver = context.getContentResolver();

            // nextAlarmTime starts at the window end and only moves earlier as future alarms are
            // found. It decides when the next scheduling check runs.
            long nextAlarmTime = end;
            
            // The query text is built once from the window and the current time, so instances
            // added to the window later are only seen in the next pass.
            String noAlertString = CalendarAlerts.buildQuery(start, nextAlarmTime, currentTime);

            // Instances must exist in cal_instances before the alert query reads them. justDays
            // widens the expansion to 62 days around the window. No transaction is opened here;
            // refreshAlarmsInTransaction supplies one.
            ensureInstancesExpanded(db, start, end, true, timeZone);
            
            Cursor myAlertsCursor = null;
            try {
                myAlertsCursor = db.rawQuery(noAlertString, null);
                final int beginIndex = myAlertsCursor.getColumnIndex("utc_begin");
                final int endIndex = myAlertsCursor.getColumnIndex("utc_end");
                final int eventIdIndex = myAlertsCursor.getColumnIndex("eventId");
                final int myAlarmTime = myAlertsCursor.getColumnIndex("myAlarmTime");
                final int reminderIndex = myAlertsCursor.getColumnIndex("reminder");
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Time time = new Time();
                    time.set(nextAlarmTime);
                    String txt = time.format(" %a, %b %d, %Y %I:%M%P");
                    Log.d(TAG, "nextAlarmTime: " + txt + " cursor results: " + myAlertsCursor.getCount() + " query: " + noAlertString);
                }
                while (myAlertsCursor.moveToNext()) {
                    final long alarmTime = myAlertsCursor.getLong(myAlarmTime);
                    final long eventId = myAlertsCursor.getLong(eventIdIndex);
                    final int reminder = myAlertsCursor.getInt(reminderIndex);
                    final long startTime = myAlertsCursor.getLong(beginIndex);

                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        String title = myAlertsCursor.getString(myAlertsCursor.getColumnIndex("title"));
                        Time time = new Time();
                        time.set(alarmTime);
                        String alarmTimeStr = time.format(" %a, %b %d, %Y %I:%M%P");
                        time.set(startTime);
                        String starStr = time.format(" %a, %b %d, %Y %I:%M%P");
                        time.set(myAlertsCursor.getLong(endIndex));
                        String endStr = time.format(" - %a, %b %d, %Y %I:%M%P");
                        time.set(currentTime);
                        String currentTimeStr = time.format(" %a, %b %d, %Y %I:%M%P");
                        Log.d(TAG, "  looking at id: " + eventId + " " + title + " " + startTime + starStr + endStr + " alarm: " + alarmTime + alarmTimeStr + " currentTime: " + currentTimeStr);
                    }
                    
                    // Track the earliest future alarm; stop once alarms lie
                    // more than a minute past it.
                    if (alarmTime < nextAlarmTime && alarmTime > currentTime) {
                        nextAlarmTime = alarmTime;
                    } else if (alarmTime > nextAlarmTime + DateUtils.MINUTE_IN_MILLIS) {
                        break;
                    }

                    final long end_time = myAlertsCursor.getLong(endIndex);

                    // Status 1 takes the update path below and 0 skips the row. Any other status
                    // inserts a new alert row.
                    int alertStatus = CalendarAlerts.alertStatus(resolver, eventId, startTime);

                    // status 0: nothing to schedule for this instance
                    if (alertStatus != 0) {
                        Uri eventAlarmUri;

                        if (alertStatus == 1) {
                            // an alert row exists and is updated
                            long alertId = CalendarAlerts.alertId(resolver, eventId, startTime);

                            Uri insertedUri = null;
                            // An alert id of 0 means no row was found, so one is inserted first.
                            // updateAlert then runs on the new URI as well as on an existing one.
                            if (alertId == 0 && (insertedUri = CalendarAlerts.insertAlert(resolver, eventId, startTime, end_time, alarmTime, reminder)) == null) {
                                Log.e(TAG, "runScheduleNextAlarm() insert into CalendarAlerts table failed");
                                continue;
                            }

                            eventAlarmUri = insertedUri != null ? insertedUri : ContentUris.withAppendedId(CalendarAlerts.alertsUri, alertId);
                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                String title = myAlertsCursor.getString(myAlertsCursor.getColumnIndex("title"));
                                Log.d(TAG, "  alarm exists for id: " + eventId + " " + title);
                            }

                            boolean success = CalendarAlerts.updateAlert(resolver, eventAlarmUri, startTime, end_time, alarmTime, reminder);
                            if (!success) {
                                Log.e(TAG, "runScheduleNextAlarm() insert into CalendarAlerts table failed");
                                continue;
                            }
                        } else {
                            // a new alert row is inserted
                            eventAlarmUri = CalendarAlerts.insertAlert(resolver, eventId, startTime, end_time, alarmTime, reminder);

                            if (eventAlarmUri == null) {
                                Log.e(TAG, "runScheduleNextAlarm() insert into CalendarAlerts table failed");
                                continue;
                            }
                        }

                        // The alert URI set as data makes each alert's intent distinct. Request
                        // code 0 with FLAG_CANCEL_CURRENT therefore replaces only the
                        // PendingIntent for that same alert.
                        Intent alerIntent = new Intent(context, AlertReceiver.class);
                        alerIntent.setData(eventAlarmUri);
                        alerIntent.setAction("com.dorrezo.hermes.intent.action.EVENT_REMINDER");
                        alerIntent.putExtra("dtstart", startTime);
                        alerIntent.putExtra("dtend", end_time);
                        PendingIntent pending = PendingIntent.getBroadcast(context, 0, alerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pending);
                        
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            String title = myAlertsCursor.getString(myAlertsCursor.getColumnIndex("title"));
                            Time time = new Time();
                            time.set(alarmTime);
                            String alarmTimeStr = time.format(" %a, %b %d, %Y %I:%M%P");
                            time.set(startTime);
                            String starStr = time.format(" %a, %b %d, %Y %I:%M%P");
                            time.set(end_time);
                            String endStr = time.format(" %a, %b %d, %Y %I:%M%P");
                            time.set(currentTime);
                            String currentTimeStr = time.format(" %a, %b %d, %Y %I:%M%P");
                            Log.e(TAG, "  scheduling " + title + starStr + " - " + endStr + " alarm: " + alarmTimeStr + " currentTime: " + currentTimeStr + " uri: " + eventAlarmUri);
                        }
                    }

                }
            } finally {
                if (myAlertsCursor != null) {
                    myAlertsCursor.close();
                }
            }

            // The next check is booked one minute after the earliest alarm found. That leaves time
            // for the alarm to fire before alerts are examined again.
            if (nextAlarmTime != Long.MAX_VALUE) {
                scheduleNextAlarmCheck(nextAlarmTime + 1 * DateUtils.MINUTE_IN_MILLIS, alarmManager, context);
            } else {
                // Check again in 24 hours.
                scheduleNextAlarmCheck(currentTime + DateUtils.DAY_IN_MILLIS, alarmManager, context);
            }
        }
    }
    
    // event instance
    
    private void ensureInstancesExpandedInTransaction(SQLiteDatabase db, long begin, long end, boolean justDays, String timeZone) {
            db.beginTransaction();
            try {
                ensureInstancesExpanded(db, begin, end, justDays, timeZone);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
    }
    
    /**
     * Compares the requested range with the stored expansion record and, when the time zone is
     * unchanged, expands only the missing edges. Otherwise it clears both derived tables and
     * rebuilds. justDays pads the range so that nearby queries reuse the stored result.
     */
    private void ensureInstancesExpanded(SQLiteDatabase db, long begin, long end, boolean justDays, String timeZone) {
        long expansionBegin = begin;
        long expansionEnd = end;
        if (justDays) {
            // Widen a short range to the expansion margin, half on each side
            long daysToExpand = (5356800000L - (end - begin)) / 2;
            if (daysToExpand < 0) daysToExpand = 0;
            // Starts earlier
            expansionBegin -= daysToExpand;
            // Ends later
            expansionEnd += daysToExpand;
        }
        // getMetadata is used here, whereas refreshAlarms uses loadMetadata. Its label,
        // startMillis and endMillis describe what cal_instances currently holds.
        ScheduleRecord metadata = cacheHelper.getMetadata(db);
        String timeZone2 = metadata.label;
        long prevExpansionEnd = metadata.endMillis;
        long prevExpansionStart = metadata.startMillis;

        String localTimezone = TimeZone.getDefault().getID();
        boolean timeZoneChanged = (timeZone2 == null) || !timeZone2.equals(localTimezone);

        // An endMillis of 0 marks that nothing has been expanded since the record was last written
        // with an empty range or cleared.
        if (prevExpansionEnd != 0 && !timeZoneChanged) {
            // Expand only the parts of the range outside the stored one
            if (begin < prevExpansionStart || end > prevExpansionEnd) {
                if (begin < prevExpansionStart) {
                    expandEvents(db, expansionBegin, prevExpansionStart, localTimezone, null);
                } else {
                    expansionBegin = prevExpansionStart;
                }

                if (end > prevExpansionEnd) {
                    expandEvents(db, prevExpansionEnd, expansionEnd, localTimezone, null);
                } else {
                    expansionEnd = prevExpansionEnd;
                }

                // Update the cache
                cacheHelper.writeMetadata(db, localTimezone, expansionBegin, expansionEnd, metadata.startHour, metadata.endHour);
            }
        }
        else {
            // Nothing was expanded yet or the time zone changed:
            // clear the instances and busy bits and expand again.
            db.execSQL("DELETE FROM cal_instances;");
            db.execSQL("DELETE FROM cal_busy_bits;");
            expandEvents(db, expansionBegin, expansionEnd, localTimezone, null);
            // Update the cache
            cacheHelper.writeMetadata(db, localTimezone, expansionBegin, expansionEnd, 0, 0);
        }
    }

    /**
     * Delegates to CalendarBusyBits with the shared cache and is public for use by the event
     * helpers.
     */
    public void fillEventValues(ContentValues values, long eventId, boolean isNewEvent, SQLiteDatabase db    ) {
        CalendarBusyBits.updateInstances(values, eventId, isNewEvent, db, cacheHelper, true);
    }
    
    /**
     * Collects instance values for every event overlapping the range and then writes them all in a
     * single pass. Recurring events are expanded through RecurrenceExpander and get one row per
     * occurrence. Other events get exactly one row.
     */
    private void expandEvents(SQLiteDatabase db, long rangeBegin, long rangeEnd, String localTimezone, String timeZone) {
        Cursor events = null;
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Expanding events between " + rangeBegin + " and " + rangeEnd);
        }

        // replace performs an insert-or-replace. A row that conflicts on a unique constraint with
        // one from an earlier expansion replaces it instead of failing.
        DatabaseUtils.InsertHelper instanceHelper = new DatabaseUtils.InsertHelper(db, "cal_instances");
        try
        {
            // Select the events that start before the end of the range and
            // have not ended before its beginning.
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("eas_calendar");
            String rb = String.valueOf(rangeBegin);
            String re2 = String.valueOf(rangeEnd);

            // Selects events starting at or before the range end whose last_time is unset or at or
            // after the range start. A null last_time is treated as open-ended.
            builder.appendWhere("(start_time_millis <= ");
            builder.appendWhere(re2);
            builder.appendWhere(" AND ");
            builder.appendWhere("(last_time IS NULL OR last_time >= ");
            builder.appendWhere(rb);
            builder.appendWhere("))");
            // An extra raw WHERE fragment is appended only when it is non-empty.
            if (!TextUtils.isEmpty(timeZone)) {
                builder.appendWhere(" AND ");
                builder.appendWhere(timeZone);
            }
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Retrieving events to expand: " + builder.toString());
            }

            // eventColumns must list every column whose index is looked up below. A missing one
            // gives index -1 and breaks the reads.
            events = builder.query(db, eventColumns, null, null, null, null, null);
            RecurrenceExpander expander = new RecurrenceExpander();

            int startIndex = events.getColumnIndex("start_time_millis");
            int endIndex = events.getColumnIndex("end_time_millis");
            int tzIndex = events.getColumnIndex("timezone");
            int allDayIndex = events.getColumnIndex("allday");
            int idIndex = events.getColumnIndex("_id");
            int durationIndex = events.getColumnIndex("duration");
            int rruleIndex = events.getColumnIndex("rrule");
            int ruleStateIndex = events.getColumnIndex("rule_state");
            int exruleIndex = events.getColumnIndex("exrule");

            // Rows are grouped by the event id as text. Nothing reaches cal_instances until every
            // event has been processed.
            ContentValuesMultiMap instanceHolder = new ContentValuesMultiMap();
            DurationParser unusedDurationParser = new DurationParser();
            ValuesList valuesList = null;
            Time eventTime = new Time();

            while (events.moveToNext()) {
                boolean allDay = events.getInt(allDayIndex) != 0;
                String eventTimezone = events.getString(tzIndex);

                // Both all-day events and events with no zone are expanded in UTC. The "UTC" value
                // also routes them to TimeZone.getTimeZone below instead of MsTimeZoneParser.
                if (allDay || TextUtils.isEmpty(eventTimezone)) {
                    eventTimezone = "UTC";
                }

                final long startTimeMillis = events.getLong(startIndex);
                Long eventId = events.getLong(idIndex);
                String rrule = events.getString(rruleIndex);
                String exrule = events.getString(exruleIndex);
                String humanEventId = String.valueOf(events.getInt(idIndex));
                int ruleState = events.getInt(ruleStateIndex);

                String durationStr = events.getString(durationIndex);
                // The parser object is reused for every event, so each branch below sets all of
                // its fields before getMillis or applyTo reads them.
                if (durationStr != null) {
                    try {
                        unusedDurationParser.parse(durationStr);
                    } catch (RecurrenceException exc) {
                        Log.w(TAG, "error parsing duration for event " + eventId + "'" + durationStr + "'", exc);
                        // A parse failure resets the duration to zero, so instances of this event
                        // end at their start time.
                        unusedDurationParser.sign = 1;
                        unusedDurationParser.weeks = 0;
                        unusedDurationParser.days = 0;
                        unusedDurationParser.hours = 0;
                        unusedDurationParser.minutes = 0;
                        unusedDurationParser.seconds = 0;
                        durationStr = "+P0S";
                    }
                }

                RecurrenceSet recur = new RecurrenceSet(rrule, null, null, exrule);
                if (recur.hasRules()) {
                    // Recurring events in rule state 1 produce no instances at all.
                    if (ruleState == 1) {
                        Log.e(TAG, "Found canceled recurring event in Events table.  Ignoring.");
                        continue;
                    }
                    // Default durations are one day for an all-day event, or end minus start in
                    // seconds when an end time exists. For example, 09:00 to 10:30 gives 5400
                    // seconds and "+P5400S". Without an end time the duration is zero.
                    if (durationStr == null) {
                        Log.e(TAG, "Repeating event has no duration -- should not happen.");
                        if (allDay) {
                            unusedDurationParser.sign = 1;
                            unusedDurationParser.weeks = 0;
                            unusedDurationParser.days = 1;
                            unusedDurationParser.hours = 0;
                            unusedDurationParser.minutes = 0;
                            unusedDurationParser.seconds = 0;
                        } else {
                            unusedDurationParser.sign = 1;
                            unusedDurationParser.weeks = 0;
                            unusedDurationParser.days = 0;
                            unusedDurationParser.hours = 0;
                            unusedDurationParser.minutes = 0;
                            if (!events.isNull(endIndex)) {
                                long endTimeMillis = events.getLong(endIndex);
                                unusedDurationParser.seconds = (int) ((endTimeMillis - startTimeMillis) / 1000);
                                durationStr = "+P" + unusedDurationParser.seconds + "S";
                            } else {
                                unusedDurationParser.seconds = 0;
                            }
                        }
                    }

                    TimeZone timezone;
                    if (!eventTimezone.equals("UTC")) {
                        MsTimeZoneParser mstz = new MsTimeZoneParser(eventTimezone);
                        timezone = mstz.getTimeZone();
                    } else {
                        timezone = TimeZone.getTimeZone(eventTimezone);
                    }
                    // The start's wall-clock fields are read in the event's own zone, so the
                    // expander sees the local date and time the rule refers to.
                    Calendar dtstartLocal = Calendar.getInstance(timezone);
                    dtstartLocal.setTimeInMillis(startTimeMillis);

                    final int year = dtstartLocal.get(Calendar.YEAR);
                    final int month = dtstartLocal.get(Calendar.MONTH);
                    final int monthDay = dtstartLocal.get(Calendar.DAY_OF_MONTH);
                    final int hour = dtstartLocal.get(Calendar.HOUR_OF_DAY);
                    final int minute = dtstartLocal.get(Calendar.MINUTE);
                    final int second = dtstartLocal.get(Calendar.SECOND);

                    eventTime.year = year;
                    eventTime.month = month;
                    eventTime.monthDay = monthDay;
                    eventTime.hour = hour;
                    eventTime.minute = minute;
                    eventTime.second = second;
                    eventTime.isDst = 0;
                    eventTime.allDay = allDay;
                    // An all-day event starts at midnight
                    if (allDay) {
                        if (eventTime.hour != 0 || eventTime.minute != 0 || eventTime.second != 0) {
                            eventTime.hour = 0;
                            eventTime.minute = 0;
                            eventTime.second = 0;
                            Log.e(TAG, " all day is not hour.");
                        }
                    }

                    // For UTC events, convert the rule end times into the
                    // event's stored time zone
                    if (recur.rules != null) {
                        for (int i = 0; i < recur.rules.length; i++) {
                            if (recur.rules[i].until != null
                                    && eventTimezone.equals("UTC")) {
                                Time s = new Time();
                                try {
                                    s.parse(recur.rules[i].until);
                                } catch (TimeFormatException e) {
                                    Log.w(TAG, "Cannot parse rule end for event " + eventId, e);
                                    continue;
                                }
                                String rawTimezone = events.getString(tzIndex);
                                MsTimeZoneParser mstz = new MsTimeZoneParser(rawTimezone);
                                Calendar c = Calendar.getInstance(mstz.getTimeZone());
                                c.setTimeInMillis(s.toMillis(true));
                                String tmpStr = String.format( "%04d%02d%02dT%02d%02d%02dZ",
                                        c.get(Calendar.YEAR),
                                        c.get(Calendar.MONTH) + 1,
                                        c.get(Calendar.DAY_OF_MONTH),
                                        c.get(Calendar.HOUR_OF_DAY),
                                        c.get(Calendar.MINUTE),
                                        c.get(Calendar.SECOND));
                                recur.rules[i].until = tmpStr;
                            }
                        }
                    }

                    long[] dates;
                    try {
                        // Returns the occurrence start times in milliseconds that fall inside the
                        // range. A RecurrenceException or TimeFormatException skips only this
                        // event.
                        dates = expander.expand(eventTime, recur, rangeBegin, rangeEnd, timezone);
                    } catch (RecurrenceException e) {
                        Log.w(TAG, "RecurrenceProcessor.expand skipping " + recur, e);
                        continue;
                    } catch (TimeFormatException e) {
                        Log.w(TAG, "RecurrenceProcessor.expand skipping " + recur, e);
                        continue;
                    }

                    // Set after expansion, because fillDayFields uses it to derive day and minute
                    // fields. All-day instances use UTC days and the rest use the device zone.
                    if (allDay) {
                        eventTime.timezone = "UTC";
                    } else {
                        eventTime.timezone = localTimezone;
                    }
                    // Each occurrence ends at its start plus this fixed duration. For example,
                    // 5400 seconds gives 5400000 ms.
                    long durationMillis = unusedDurationParser.getMillis();
                    for (long date : dates) {
                        ContentValues values = new ContentValues();
                        values.put("event_id", eventId);
                        values.put("utc_begin", date);

                        long dateend = date + durationMillis;
                        values.put("utc_end", dateend);

                        CalendarBusyBits.fillDayFields(date, dateend, eventTime, values);
                        instanceHolder.addValues(humanEventId, values);
                    }
                }
                else {
                    // The event is a non-recurring event; add it to
                    // instances.
                    ContentValues values = new ContentValues();
                    long begin = startTimeMillis;
                    long end;
                    // The end comes from the duration when one is stored, otherwise from
                    // end_time_millis, otherwise it equals the start.
                    if (durationStr == null) {
                        if (!events.isNull(endIndex)) {
                            end = events.getLong(endIndex);
                        }
                        else {
                            end = begin;
                        }
                    } else {
                        end = unusedDurationParser.applyTo(begin);
                    }
                    if (end < rangeBegin ||
                            begin > rangeEnd) {
                        // Temporary marker for an instance lying wholly outside the range. It is
                        // removed from the values before the row is written.
                        values.put("rule_state", 1);
                    }

                    values.put("event_id", eventId);
                    values.put("utc_begin", begin);
                    values.put("utc_end", end);

                    if (allDay) {
                        eventTime.timezone = "UTC";
                    } else {
                        eventTime.timezone = localTimezone;
                    }
                    CalendarBusyBits.fillDayFields(begin, end, eventTime, values);
                    instanceHolder.addValues(humanEventId, values);
                }
            }

            // Insert the new entries
            for (Iterator<String> iter = instanceHolder.keySet().iterator(); iter.hasNext();) {
                valuesList = (ValuesList) instanceHolder.get(iter.next());
                for (ContentValues values : (Iterable<ContentValues>) valuesList) {
                    // Free events get no instance row.
                    Integer busyStatus = values.getAsInteger("busy_status");
                    // Any value set whose busy_status is 0 is left out of cal_instances.
                    if (busyStatus != null && busyStatus.intValue() == 0) {
                        continue;
                    }
                    
                    values.remove("rule_state");
                    instanceHelper.replace(values);
                }
            }

        } catch (TimeFormatException e) {
            // A TimeFormatException escaping the collection loop ends the method before the write
            // pass, so no rows from this call are written.
            Log.w(TAG, "Exception in instance query preparation", e);
        } finally {
            // Both are released on every path, including after the TimeFormatException is logged.
            instanceHelper.close();
            if (events != null) {
                events.close();
            }
        }

    }
    
    // columns from Events to extract the duration, allday and the timezone
    private static final String[] eventColumns = new String[] {
        "_id",
        "item_id",
        "folder_id",
        "busy_status",
        "start_time_millis",
        "end_time_millis",
        "timezone_java",
        "timezone",
        "duration",
        "allday",
        "recurrence_type",
        "recurrence_occurrences",
        "recurrence_interval",
        "recurrence_day_of_week",
        "recurrence_day_of_month",
        "recurrence_week_of_month",
        "recurrence_month_of_year",
        "recurrence_until",
        "rrule",
        "rule_state",
        "exrule",
    };

    /**
     * Expands first in its own transaction, then points the builder at instances joined with their
     * events. Projection, selection and sort order are not used here; the caller applies them in
     * its own builder.query.
     */
    public void appendInstanceQuery(SQLiteDatabase db, SQLiteQueryBuilder qb, long begin, long end, String[] projection, String selection, String sortOrder, String timeZone) {
        ensureInstancesExpandedInTransaction(db, begin, end, true, timeZone);
        qb.setTables("cal_instances INNER JOIN eas_calendar ON (cal_instances.event_id=eas_calendar._id)");
        // The overlap test is inclusive at both ends. For a range from 1000 to 2000, an instance
        // from 1500 to 2500 qualifies, and so does one from 2000 to 3000 that only touches it.
        qb.appendWhere("utc_begin <= ");
        qb.appendWhere(String.valueOf(end));
        qb.appendWhere(" AND utc_end >= ");
        qb.appendWhere(String.valueOf(begin));
        if (!TextUtils.isEmpty(timeZone)) {
            qb.appendWhere(" AND ");
            qb.appendWhere(timeZone);
        }
    }

    /**
     * Passes the shared cache to CalendarBusyBits so that busy-bit updates for one event see the
     * stored expansion ranges.
     */
    public void applyEventUpdate(SQLiteDatabase db, long eventId, ContentValues values) {
        CalendarBusyBits.insertBusyBitsLocked(db, eventId, values, cacheHelper, true);
    }
    
    /**
     * Same as applyEventUpdate, but also hands the resolver to CalendarBusyBits, which receives it
     * along with the event and values.
     */
    public void applyEventUpdateNotify(SQLiteDatabase db, long eventId, ContentValues values, ContentResolver resolver) {
        CalendarBusyBits.updateBusyBitsForEvent(db, eventId, values, cacheHelper, resolver, true);
    }

    // busy bits

    public void resetTimeZoneCache(SQLiteDatabase db) {
        cacheHelper.clearMetadata(db);
    }

    /**
     * Computes the bits before configuring the builder. The rows are then chosen by an inclusive
     * day range, and selection plays no part in that final filter.
     */
    public void appendBusyBitsQuery(SQLiteDatabase db, SQLiteQueryBuilder qb, int firstDay, int lastDay, String selection) {
        expandBusyBits(db, firstDay, lastDay, selection);
        qb.setTables("cal_busy_bits");
        qb.appendWhere("day >= ");
        qb.appendWhere(String.valueOf(firstDay));
        qb.appendWhere(" AND day <= ");
        qb.appendWhere(String.valueOf(lastDay));
    }

    /**
     * One transaction covers the instance expansion, the busy-bit deletes, the writes and the
     * metadata update, so a failure leaves none of them behind.
     */
    private void expandBusyBits(SQLiteDatabase db, int firstDay, int lastDay, String selection) {
        db.beginTransaction();
        try {
            computeBusyBits(db, firstDay, lastDay, selection);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Recomputes busy bits only for days outside the stored range or after a time zone change. The
     * requested range is trimmed so that it joins the stored one, and the result is written to
     * cal_busy_bits. Equal first and last days are allowed and cover one day.
     */
    private void computeBusyBits(SQLiteDatabase db, int firstDay, int lastDay, String selection) {
        if (firstDay > lastDay) {
            throw new IllegalArgumentException("firstDay must not be greater than lastDay");
        }

        String localTimezoneString = TimeZone.getDefault().getID();
        ScheduleRecord metadata = cacheHelper.getMetadata(db);
        String timeZoneString = metadata.label;
        int dayExpansionStart = metadata.startHour;
        int dayExpansionEnd = metadata.endHour;

        // A null stored label counts as a mismatch and forces a recompute.
        boolean timezoneMismatch = (timeZoneString == null) || !timeZoneString.equals(localTimezoneString);

        // Recompute only when the days are not covered yet or the time zone changed
        if (firstDay < dayExpansionStart || lastDay > dayExpansionEnd || timezoneMismatch) {

            // Keep the computed range adjacent to the stored one
            if (dayExpansionEnd != 0) {
                if (firstDay > dayExpansionEnd) {
                    firstDay = dayExpansionEnd;
                } else if (lastDay < dayExpansionStart) {
                    lastDay = dayExpansionStart;
                } else if (firstDay < dayExpansionStart && lastDay <= dayExpansionEnd) {
                    lastDay = dayExpansionStart;
                } else if (lastDay > dayExpansionEnd && firstDay >= dayExpansionStart) {
                    firstDay = dayExpansionEnd;
                }
            }

            // One int per day in the computed range. For example, days 130 to 140 give arrays of
            // length 11, indexed by day minus firstDay.
            int length = (lastDay - firstDay + 1);
            int[] allDayBits = new int[length];
            int[] endDayEarlyBits = new int[length];

            // Create the query to get a list of all instances that are in the
            // specified range.

            Time time = new Time();

            // setJulianDay returns the start of that day in milliseconds. end is the start of the
            // day after lastDay, so the whole last day is covered.
            long begin = time.setJulianDay(firstDay);
            long end = time.setJulianDay(lastDay  + 1);

            // selection is applied as an extra WHERE condition when instances are read.
            ensureInstancesExpandedInTransaction(db, begin, end, true, selection);

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("cal_instances INNER JOIN eas_calendar ON (cal_instances.event_id=eas_calendar._id) ");
            qb.appendWhere("utc_begin <= ");
            qb.appendWhere(String.valueOf(end));
            qb.appendWhere(" AND utc_end >= ");
            qb.appendWhere(String.valueOf(begin));
            if (!TextUtils.isEmpty(selection)) {
                qb.appendWhere(" AND ");
                qb.appendWhere(selection);
            }

            // The query has no selection arguments. The cursor's columns follow instanceColumns,
            // which the loop reads by position.
            Cursor cursor = qb.query(db, instanceColumns, null, null, null, null, null);

            int cursorCount = 0;

            try {
                cursorCount = cursor.getCount();

                while (cursor.moveToNext()) {
                    int startDayIndex = cursor.getInt(0);
                    int endDayIndex = cursor.getInt(1);
                    int startMinuteIndex = cursor.getInt(2);
                    int endMinuteIndex = cursor.getInt(3);
                    boolean isAllDay = cursor.getInt(4) != 0;
                    // Every instance updates the two arrays, offset from firstDay. Instances
                    // reaching outside the computed range are left to fillBusyBits to handle.
                    CalendarBusyBits.fillBusyBits(firstDay, startDayIndex, endDayIndex, startMinuteIndex, endMinuteIndex, isAllDay, allDayBits, endDayEarlyBits);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // No instances means the days are free, so any old busy rows in the range are deleted.
            // The stored metadata is left unchanged in this case.
            if (cursorCount == 0) {
                db.execSQL(String.format("DELETE FROM %s where day >= '%d' and day <= '%d'",
                        "cal_busy_bits",
                        firstDay,
                        lastDay));
            } else {

                // Re-read because the expansion above may have rebuilt cal_instances and written
                // the busy range as 0 and 0.
                metadata = cacheHelper.getMetadata(db);
                dayExpansionStart = metadata.startHour;
                dayExpansionEnd = metadata.endHour;

                // An endHour of 0 means the stored busy-bit range is empty, so every old row is
                // deleted before the new days are written.
                if (dayExpansionEnd == 0) {
                    db.execSQL("DELETE FROM " + "cal_busy_bits;");
                }

                CalendarBusyBits.writeBusyBits(db, firstDay, lastDay, allDayBits, endDayEarlyBits);

                // keep the stored time zone and instance range, reset the busy bits range
                cacheHelper.writeMetadata(db, metadata.label, metadata.startMillis, metadata.endMillis, 0, 0);
            }
        }
    }

    /**
     * Receiver of timezone and other internal changes
     */
    public static class CalendarReceiver extends BroadcastReceiver {

        /**
         * Set once by the constructor. Every action is forwarded to this provider's async methods.
         */
        final EasCalendarsProvider provider;

        public CalendarReceiver(EasCalendarsProvider provider) {
            this.provider = provider;
        }

        /**
         * Runs on the main thread, so each branch only starts background threads. Unrecognised
         * actions are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Log.isLoggable(EasCalendarsProvider.TAG, Log.DEBUG)) {
                Log.d(EasCalendarsProvider.TAG, "onReceive() " + action);
            }

            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                // The instances are rebuilt for the new zone and the alarms rescheduled. Existing
                // alerts are kept, since removing is false.
                provider.refreshAsync();
                provider.scheduleAlarmsAsync(false);

            } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
                provider.refreshAsync();
                provider.scheduleAlarmsAsync(false);

            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                // A clock change only shifts when alarms are due, so the instances are not
                // refreshed.
                provider.scheduleAlarmsAsync(false);
                
            } else if ("com.dorrezo.hermes.intent.action.ALRAM_SCHEDULE".equals(action)) {
                // This is the action that scheduleNextAlarmCheck puts on its intent. Here the
                // rescheduling pass runs with removing set to true.
                provider.scheduleAlarmsAsync(true);

            } else if ("com.dorrezo.hermes.intent.action.ITEM_CHANGES_OCCURRED".equals(action)) {
                // only calendar changes (folder kind 4) trigger a reschedule
                int folderKind = intent.getIntExtra("FolderKind", 0);
                int nAddedItems = intent.getIntExtra("nAddedItems", 0);
                int nUpdatedItems = intent.getIntExtra("nUpdatedItems", 0);
                int nDeletedItems = intent.getIntExtra("nDeletedItems", 0);
                // For example, folder kind 4 with 0 added, 2 updated and 0 deleted sums to 2 and
                // triggers a reschedule. Kind 4 with all counts at 0 does nothing.
                if ((folderKind == 4) && ((nAddedItems + nUpdatedItems + nDeletedItems) > 0)) {
                    provider.scheduleAlarmsAsync(false);
                    // The third argument, false, asks the resolver not to request a network sync
                    // for this change.
                    provider.getContext().getContentResolver().notifyChange(EasCalendars.calendarsUri, null, false);
                }
            }
        }
    }

}
