/*
 * Serves folders, tasks and commands tables from the SQLite database tasks.db through URIs mapped
 * to integer codes in the static UriMatcher. Task inserts and updates that do not come through a
 * server URI are marked sync_dirty and announced with a COMMAND_QUEUED broadcast for folder kind
 * 5. Local deletes queue command rows instead of removing tasks. Reminder fields are normalized to
 * milliseconds on every task insert and update, and task changes call startAlarmUpdate, which
 * starts a TasksAlarmThread. scheduleNextAlarm reads pending reminders inside a time window, sets
 * an RTC_WAKEUP alarm per reminder that targets TasksAlertReceiver, and books a follow-up check
 * broadcast to EasTasksReceiver.
 */
package com.dorrezo.hermes.providers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.EasTasks;
import com.dorrezo.hermes.util.EasTaskCommands;
import com.dorrezo.hermes.util.ProviderUtils;
import com.dorrezo.hermes.providers.helper.EasTasksReceiver;
import com.dorrezo.hermes.ui.DateFormats;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.tasks.TasksAlertReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class EasTasksProvider extends ContentProvider {
    static final String TAG = EasTasksProvider.class.getSimpleName();
	/**
	 * Created in onCreate; every CRUD method opens its database through it, so none of them may
	 * run before onCreate.
	 */
	SQLiteOpenHelper dbHelper;
	/**
	 * Guards only the AlarmManager lookup in getAlarmManager.
	 */
	private final Object lock = new Object();
    /**
     * Built around this provider so its onReceive can call startAlarmUpdate; onCreate registers it
     * with the provider's context.
     */
    public EasTasksProvider$TasksReceiver tasksReceiver = new EasTasksProvider$TasksReceiver(this);
    
    /**
     * A single static instance is shared by all threads. The static block sets it to GMT, and
     * normalizeReminderValues synchronizes on it because SimpleDateFormat keeps mutable state
     * while parsing.
     */
    private static SimpleDateFormat utcDateFormat = new SimpleDateFormat(
            DateFormats.utcDatePattern, Locale.US);
	
    /**
     * query, getType, update and delete switch on these codes and throw IllegalArgumentException
     * on NO_MATCH; insert instead ends in SQLException because insertRow returns null for
     * unmatched URIs.
     */
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_tasks", "folders", 101);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_tasks", "folders/#", 102);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_tasks", "commands", 11);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_tasks", "tasks",  201);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_tasks", "tasks/#", 203);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_tasks", "tasks/widget", 204);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_tasks", "tasks/schedule_alarm_remove", 205);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_tasks", "tasks/tasks_widget", 206);
        
        utcDateFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
    }

    @Override
    public boolean onCreate() {
        // The helper receives this provider as well as the file name and schema version 5.
        dbHelper = new TasksDatabaseHelper(this, getContext(), "tasks.db", null, 5);
        // The receiver reruns alarm scheduling when the clock, timezone or storage state changes
        // or when synced items change.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction("com.dorrezo.hermes.intent.action.ITEM_CHANGES_OCCURRED");

        getContext().registerReceiver(tasksReceiver, intentFilter);
        return true;
    }
    
    @Override 
    protected void finalize() throws Throwable {
        super.finalize();
    }
    
    @Override
    public String getType(Uri uri) {
    	String type = null;
        // Collection paths (tasks, tasks/widget, tasks/tasks_widget) share the tasks dir type, and
        // "/#" paths get item types. Code 205 has no type and falls to the exception.
        switch (uriMatcher.match(uri)) {
        case 201: // tasks
        		type = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_tasks.tasks";
        		break;
        case 204: // tasks/widget
        		type = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_tasks.tasks";
        		break;
        case 203: // tasks/#
            type = "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.eas_tasks.tasks";
            break;
        case 101: // folders
        	type = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_tasks.folders";
        	break;
        case 102: // folders/#
        	type = "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.eas_tasks.folders";
        	break;
        case 11: // commands
        	type = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_tasks.commands";
        	break;
        case 206: // tasks/tasks_widget
            type = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_tasks.tasks";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return type;	
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	Cursor cursor = null;
    	String sql = null;
    	
        // Every branch but 206 only configures the builder; the shared query after the switch runs
        // them.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        
        switch (uriMatcher.match(uri)) {
        case 201: // tasks
            qb.setTables("tasks");
            break;
        case 203: // tasks/#
            qb.setTables("tasks");
            // Path segment 1 is the id, which the "#" pattern limits to digits. The builder ANDs
            // this clause with the caller's selection.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        case 204: // tasks/widget: selection and order come from the widget preferences
        		Context context = getContext();
        		// Without a context, the caller's own selection and sortOrder stay in effect.
        		if (context != null) {
        			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        			Resources resources = context.getResources();
        			selection = buildWidgetSelection(sharedPreferences, resources);
        			sortOrder = buildSortOrder(sharedPreferences, resources);
        		}
        		qb.setTables("tasks");
        		break;
        case 101: // folders
        		qb.setTables("folders");
        		break;
        case 102: // folders/#
        		qb.setTables("folders");
        		qb.appendWhere("_id=" + uri.getPathSegments().get(1));
        		break;
        case 11: // commands
        		qb.setTables("commands");
        		break;
        case 206: // tasks/tasks_widget: count of overdue tasks in the given folders
            qb.setTables("tasks");
            // Overdue means due before the start of the current UTC day, not complete, and with a
            // due date set.
            qb.appendWhere("utc_due_date < datetime('now', 'start of day')"
                    + " AND complete=0 AND utc_due_date IS NOT NULL");
            if (db != null) {
                try {
                    qb.setStrict(true);
                    // The caller's selection becomes the body of the IN list. For example,
                    // selection "?,?" with args {"3","7"} gives folder_rowid IN (?,?) bound to 3
                    // and 7. Strict mode makes the builder check the selection, and any failure is
                    // printed and yields a null cursor.
                    cursor = qb.query(db, new String[] {"count(*)"},
                            "folder_rowid IN (" + selection + ")", selectionArgs,
                            null, null, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // This count cursor is returned without a notification URI, unlike the other paths.
            return cursor;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        
        if (db != null) {
            try {
                // Errors are printed and swallowed, so callers see null rather than an exception.
                // The notification URI lets cursor observers react to later notifyChange calls on
                // this uri.
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) 
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return cursor;
    }
    
    /**
     * Builds, as raw SQL, the same overdue conditions used by code 206, inserting whereRestriction
     * verbatim. For example, "1,2" yields "... AND folder_rowid IN  (1,2) AND utc_due_date IS NOT
     * NULL ".
     */
    private static String buildOverdueCountQuery(String whereRestriction) {
        final StringBuffer sb = new StringBuffer();
        sb.append("SELECT count(*) from ").append("tasks");
        sb.append(" WHERE utc_due_date").append(" < datetime(").append('\'').append("now");
        sb.append('\'').append(", ").append('\'').append("start of day");
        sb.append('\'').append(")");
        sb.append(" AND complete").append("=0");
        sb.append(" AND folder_rowid IN ");
        sb.append(" (");
        sb.append(whereRestriction);
        sb.append(")");
        
        sb.append(" AND utc_due_date IS NOT NULL ");
        
        String result = sb.toString();
        return result;
    }
   

    /**
     * Gets the order-by clause for the widget.
     *
     */
    private String buildSortOrder(SharedPreferences sharedPreferences, Resources resources) {

        // Both arguments are ignored. SQLite sorts NULL due dates first in ascending order, and
        // ties fall back to subject under the LOCALIZED collation.
        return "utc_due_date" + " ASC, " +
        		"subject" + " COLLATE LOCALIZED ASC";
    }
    
    /**
     * Builds the widget's where clause from two preferences: a completion filter chosen by index
     * into R.array.task_filters, and a category clause from ErrorMessages.categoryFilter. Returns
     * null when neither applies.
     */
    private String buildWidgetSelection(SharedPreferences sharedPreferences, Resources resources) {
        String selection = null;
        String[] filterValues = resources.getStringArray(R.array.task_filters);

        int filterSelection = sharedPreferences.getInt(
        		"widget_tasks_filter_option", 0);
        // The stored index addresses the array directly, so it must lie inside the array's bounds.
        // The choice is made by comparing the string with entries 1 and 2: entry 1 keeps completed
        // tasks, entry 2 keeps open ones, and any other entry adds no completion filter.
        String filterString = filterValues[filterSelection];
        if (filterString.equals(filterValues[1])) {
            selection = "complete" + "=" + "1";
        } else if (filterString.equals(filterValues[2])) {
            selection = "complete" + "=" + "0";
        } else {
            selection = null;
        }
        
        String categoryString = sharedPreferences.getString(
        		"widget_tasks_category_option", null);
        String categoryFilterString = ErrorMessages.categoryFilter(categoryString);
        // The category clause is ANDed on. For example, filter entry 2 plus category clause C
        // gives "complete=0 AND C".
        if (!TextUtils.isEmpty(categoryFilterString)) {
            if (TextUtils.isEmpty(selection)) {
                    selection = categoryFilterString;
                }
            else {
                    selection += " AND " + categoryFilterString;
                }
            }

        return selection;
	}
            
    /**
     * Does the insert without notifying, so bulkInsert can run many rows in one transaction and
     * notify once. Returns null when the URI is unmatched or no row id is produced.
     */
    private Uri insertRow(Uri uri, ContentValues initialValues) {
    	ContentValues values;
    	
        // Null input becomes an empty ContentValues so the puts below work. Non-null input is
        // modified in place, which the caller will see.
        if (initialValues != null) {
            values = initialValues;
        } else {
            values = new ContentValues();
        }

        Uri resultUri = null;
        long rowID = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
        case 201: // tasks
        		// Normalizing first makes reminder_time_millis and reminder_state be stored with
        		// the row.
        		normalizeReminderValues(values);
        		ProviderUtils.saveCategories(getContext(), values);
        		// Server-URI rows are stored as given. Local rows are flagged sync_dirty and
        		// trigger a queued-command broadcast and an alarm rescan on every insert, even if
        		// db.insert fails.
        		if (ProviderUtils.isServerUri(uri)) {
        			rowID = db.insert("tasks", null, values);
        		} else {
        			values.put("sync_dirty", 1);
        			rowID = db.insert("tasks", null, values);
        			Intent intent = new Intent();
        			intent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
        			intent.putExtra("FolderKind", 5);
        			getContext().sendBroadcast(intent);
        			startAlarmUpdate();
        		}
        		break;
        case 101: // folders
        		rowID = db.insert("folders", null, values);
        		break;
        case 11: // commands
        		// Command 400 returns commandsUri without storing a row. Every other command is
        		// inserted, and commandsUri is returned whether or not the insert succeeded.
        		switch(values.getAsInteger("command")) {
        		case 400: // not stored, only acknowledged
        			resultUri = EasTaskCommands.commandsUri;
        			break;
        		default:
        			rowID = db.insert("commands", null, values);
        			resultUri = EasTaskCommands.commandsUri;
        		}
        		break;
        default:
            break;
        }

        // For example, a tasks insert that gets row 42 returns .../tasks/42. db.insert returns -1
        // on failure, which leaves a null result for tasks and folders.
        if ((rowID > 0) && (resultUri == null)) {
            resultUri = ContentUris.withAppendedId(uri, rowID);
        }
        return resultUri;
    }
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db != null && values != null) {
            db.beginTransaction();
            try {
                int len = values.length;
                int inserted = 0;
                for (int i = 0; i < len; i++) {
                    if (insertRow(uri, values[i]) != null) {
                        inserted++;
                    }
                }
                db.setTransactionSuccessful();
                numInserted = inserted;
            } finally {
                db.endTransaction();
            }
        }

        if (numInserted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numInserted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) { 	
    	// Unknown URIs and failed inserts both surface here as SQLException.
    	Uri resultUri = insertRow(uri, initialValues);
        if (resultUri == null) {
            Log.e(TAG, initialValues.toString());
            throw new SQLException("Failed to insert row into: " + uri);
        }
        getContext().getContentResolver().notifyChange(resultUri, null);
        return resultUri;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Task branches normalize reminder fields, which mutates the caller's values object,
        // before writing.
        switch (uriMatcher.match(uri)) {
        case 201: // tasks
        {
        		normalizeReminderValues(values);
        		ProviderUtils.saveCategories(getContext(), values);
        		if (ProviderUtils.isServerUri(uri)) {
        			count = db.update("tasks", values, selection, selectionArgs);
        		} else {
        			values.put("sync_dirty", 1);
        			count = db.update("tasks", values, selection, selectionArgs);
        			// The broadcast and alarm rescan happen only when a row changed.
        			if (count > 0) {
        				Intent intent = new Intent();
        				intent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
        				intent.putExtra("FolderKind", 5);
        				getContext().sendBroadcast(intent);
        				startAlarmUpdate();
        			}        		
        		}
        		break;
        }
        case 203: // tasks/#
        {
        		normalizeReminderValues(values);
        		ProviderUtils.saveCategories(getContext(), values);
        		if (ProviderUtils.isServerUri(uri)) {
        			// For example, .../tasks/7 with selection "complete=0" yields "_id=7 AND
        			// (complete=0)". Parentheses keep an OR inside the selection from escaping the
        			// id match.
        			StringBuilder where = new StringBuilder();
        			where.append("_id=");
        			where.append(uri.getPathSegments().get(1));
        			if (!TextUtils.isEmpty(selection)) {
        				where.append(" AND (").append(selection).append(')');
        			}
        			count = db.update("tasks", values, where.toString(), selectionArgs);
        		} else {
        			values.put("sync_dirty", 1);
        			StringBuilder where = new StringBuilder();
        			where.append("_id=");
        			where.append(uri.getPathSegments().get(1));
        			if (!TextUtils.isEmpty(selection)) {
        				where.append(" AND (").append(selection).append(')');
        			}
        			count = db.update("tasks", values, where.toString(), selectionArgs);
        			if (count > 0) {
            			Intent intent = new Intent();
            			intent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
            			intent.putExtra("FolderKind", 5);
            			getContext().sendBroadcast(intent);
            			startAlarmUpdate();
        			}
        		}
        		break;
        }
        case 101: // folders
        {
        		count = db.update("folders", values, selection, selectionArgs);
        		break;
        }
        case 102: // folders/#
        {
            StringBuilder where = new StringBuilder();
            where.append("_id=");
            where.append(uri.getPathSegments().get(1));
            if (!TextUtils.isEmpty(selection)) {
                    where.append(" AND (").append(selection).append(')');
            }
            count = db.update("folders", values, where.toString(), selectionArgs);
            break;
        }
        case 11: { // commands
        	count = db.update("commands", values, selection, selectionArgs);
        	break;
        }
        case 205: { // tasks/schedule_alarm_remove
        		// Only rescans alarms; count stays 0, so no change notification is sent.
        		startAlarmUpdate();
        		break;
        }
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        
        // Observers are notified only when a row changed.
        if (count > 0) {
        	getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
    
    /**
     * Converts reminder_time into reminder_time_millis. An empty string stores 0, and an
     * unparsable string stores 0 and also nulls reminder_time. Setting reminder_set to 1 resets
     * reminder_state to 0, the state buildAlarmQuery selects, so the reminder becomes schedulable
     * again.
     */
    private void normalizeReminderValues(ContentValues values) {
        // Derive reminder_time_millis from the GMT reminder_time string
        if (values.containsKey("reminder_time")) {
            String strTime = values.getAsString("reminder_time");
            long millis = 0;
            
            if (!TextUtils.isEmpty(strTime)) {
                try {
        			Date date;
        			// The shared static formatter must not be used by two threads at once.
        			synchronized (utcDateFormat) {
        				date = utcDateFormat.parse(strTime);
        			}
        			millis = date.getTime();
                } catch (ParseException pe) {
                		values.putNull("reminder_time");
                }
            }
            values.put("reminder_time_millis", millis);
        }

        // Setting a reminder resets its state to 0 (pending).
        if (values.containsKey("reminder_set")) {
            Integer setState = values.getAsInteger("reminder_set");
            if (setState != null && setState.intValue() == 1) {
                values.put("reminder_state", 0);
            }
        }
    }
    
    /**
     * Inserts one command 401 row per matching task, copying its row id, folder_id and item_id
     * with the given folder kind. One COMMAND_QUEUED broadcast follows, sent only if at least one
     * row matched. Returns the number of matching rows, which delete reports as its count.
     */
    private int queueCommandsForRows(SQLiteDatabase db, int folderKind, String selection, String[] selectionArgs) {
    	int count = 0;
    	String[] cols = {"_id", "folder_id", "item_id"};
    	Cursor cursor = db.query("tasks", cols, selection, selectionArgs, null, null, null);
    	if (cursor != null) {
    		try {
    			if (cursor.moveToFirst()) {
    				do {
    					ContentValues cv = new ContentValues();
    					cv.put("command", 401);
    					cv.put("folder_kind", folderKind);
    					cv.put("item_rowid", cursor.getLong(0));
    					cv.put("folder_id", cursor.getString(1));
    					cv.put("item_id", cursor.getString(2));
    					db.insert("commands", null, cv);    					
    				} while (cursor.moveToNext());

    				Intent intent = new Intent();
    				intent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
    				intent.putExtra("FolderKind", folderKind);
    				getContext().sendBroadcast(intent);
     			}
    			// getCount covers all matched rows, including those visited in the loop.
    			count = cursor.getCount();
    		} finally {
    			cursor.close();
    		}
    	}
    	return count;
    }
    
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
    	int count = 0;
    	Uri syncUri = null;
    	
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
        case 201: // tasks
        {
        		if (ProviderUtils.isServerUri(uri)) {
        			count = db.delete("tasks", where, selectionArgs);
        		} else {
        			count = queueCommandsForRows(db, 5, where, selectionArgs);
        			startAlarmUpdate();
        		}
        		syncUri = null;
        		break;
        }
        case 203: // tasks/#
        {
        		if (ProviderUtils.isServerUri(uri)) {
        			StringBuilder whereString = new StringBuilder();
        			whereString.append("_id=");
        			whereString.append(uri.getPathSegments().get(1));
        			if (!TextUtils.isEmpty(where)) {
        				whereString.append(" AND (").append(where).append(')');
        			}
        			count = db.delete("tasks", whereString.toString(), selectionArgs);
        		} else {
        			StringBuilder whereString = new StringBuilder();
        			whereString.append("_id=");
        			whereString.append(uri.getPathSegments().get(1));
        			if (!TextUtils.isEmpty(where)) {
        				whereString.append(" AND (").append(where).append(')');
        			}
        			count = queueCommandsForRows(db, 5, whereString.toString(), selectionArgs);
        			startAlarmUpdate();
        		}
        		syncUri = null;
        		break;
        }
        case 101: // folders
        {
        		count = db.delete("folders", where, selectionArgs);
        		// Folder deletes also notify observers of EasTasks.tasksUri as well as the folder
        		// URI.
        		syncUri = EasTasks.tasksUri;
        		break;
        }
        case 102: // folders/#
        {
            StringBuilder whereString = new StringBuilder();
            whereString.append("_id=");
            whereString.append(uri.getPathSegments().get(1));
            if (!TextUtils.isEmpty(where)) {
                    whereString.append(" AND (").append(where).append(')');
            }
            count = db.delete("folders", whereString.toString(), selectionArgs);
            syncUri = EasTasks.tasksUri;
            break;
        }
        case 11: // commands
        {
            count = db.delete("commands", where, selectionArgs);
            break;
        }
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Unlike update, this notifies even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        if (syncUri != null) {
            getContext().getContentResolver().notifyChange(syncUri, null);
        }
        return count;
    }
    
    public void startAlarmUpdate() {
    	// Each call starts a new thread and calls are not coalesced, so a bulkInsert of local
    	// tasks starts one per row.
    	new TasksAlarmThread(this).start();
    }
    /**
     * Runs scheduleNextAlarm inside a transaction on the caller's database, using the caller's
     * context for AlarmManager and PendingIntents.
     */
    public void rescheduleAlarms(SQLiteDatabase db, Context ctx) {
        db.beginTransaction();
        try {
        		scheduleNextAlarm(db, ctx);
        		db.setTransactionSuccessful();
        } finally {
        		db.endTransaction();
        }
	}
	
    /**
     * Returns null, after logging, when context is null; scheduleNextAlarm then returns without
     * scheduling.
     */
    private AlarmManager getAlarmManager(Context context) {
        AlarmManager am = null;
        synchronized(lock) {
        	if (am == null) {
        		if (context == null) {
        			Log.e(TAG, "getAlarmManager() cannot get Context");
        		} else {
        			am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        		}
        	}
        }
        return am;
    }
	
    /*
     * Sets alarms for upcoming task reminders and schedules the next alarm check.
     */
    public void scheduleNextAlarm(SQLiteDatabase db, Context context) {
    	AlarmManager alarmManager = getAlarmManager(context);
    	
        if (alarmManager == null) {
                Log.e(TAG, "Failed to find the AlarmManager. Could not schedule the next alarm!");
                return;
        }

        final long now = System.currentTimeMillis();
        // Example: with now at 12:00, the window starts at 10:00 and oneDayAfterStart is 10:00 the
        // next day, so reminders up to two hours overdue are included.
        final long twoHoursAgo = now - DateUtils.HOUR_IN_MILLIS * 2;
        final long oneDayAfterStart = twoHoursAgo + 24 * DateUtils.HOUR_IN_MILLIS;
        // Find the next reminder time that will fire
        final long nextAlarmTime = queryNextReminderTime(context.getContentResolver(), now);

        // The query window ends at the next reminder time, capped one day after its start.
        long end = Long.MAX_VALUE;
        // With no upcoming reminder, or one at or past the cap, the window runs to the cap.
        // Otherwise it ends at that reminder.
        if (nextAlarmTime == -1 || nextAlarmTime >= oneDayAfterStart) {
                end = oneDayAfterStart;
        } else {
                end = nextAlarmTime;
        }

        String query = buildAlarmQuery(twoHoursAgo, end, now);

        Cursor cursor = null;
        try {
                cursor = db.rawQuery(query, null);

                // The column indexes come from the aliases that buildAlarmQuery assigns.
                int indexMyAlarmTime = cursor.getColumnIndex(EasTasksProvider.MY_ALARMTIME_COLUMN_NAME);
                int indexBaseRowId = cursor.getColumnIndex(EasTasksProvider.BASE_ROW_ID);
    
                // Set an alarm for each reminder in the window
                while (cursor.moveToNext()) {
                    long alarmTime = cursor.getLong(indexMyAlarmTime);
                    long baseID = cursor.getLong(indexBaseRowId);
    
                    // Rows arrive in ascending time order. Example with now 12:00 and end 10:00
                    // the next day: a row at 11:00 is past but in the window, so it is set. A row
                    // at 14:00 moves end to 14:00. A row at 14:00:30 is within a minute, so it is
                    // set. A row at 14:05 stops the loop.
                    if (alarmTime < end && alarmTime > now) {
                            end = alarmTime;
                    } else if (alarmTime > (end + 60 * 1000) ) {
                            // Stop once an alarm lies more than one minute past the current end
                            break;
                    }

                    Intent intent = new Intent(context, TasksAlertReceiver.class);
                    // Each task gets a distinct data URI, so the PendingIntents differ despite the
                    // shared request code 0. FLAG_CANCEL_CURRENT replaces any earlier one for the
                    // same task.
                    intent.setData(ContentUris.withAppendedId(EasTasks.tasksUri, baseID));
                    intent.setAction("com.dorrezo.hermes.intent.action.TASKS_EVENT_REMINDER");
                    
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                            0,
                            intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                                    
                    alarmManager.set(AlarmManager.RTC_WAKEUP,
                            alarmTime,
                            pendingIntent);
                }

        } finally {
                if (cursor != null) {
                        cursor.close();
                }
        }
        // Schedule the next alarm check.
        if (end != Long.MAX_VALUE) {
        		// The check is booked one minute after the final end, so 14:00 in the example
        		// above gives 14:01.
        		scheduleAlarmCheck(end + 60 * 1000, alarmManager, context);
        } else {
        		scheduleAlarmCheck(now + 24 * DateUtils.HOUR_IN_MILLIS, alarmManager, context);
        }
    }
	
	/**
     * Returns the reminder time of the first task found whose reminder is at or after
     * currentUtcTime, or -1 if there is none.
     * 
	 * @param cr	ContentResolver to be used for query
	 * @param currentUtcTime	The current utc time in milliseconds
	 * @return	The found reminder time or -1 if no reminder is found
	 */
    private static final long queryNextReminderTime(ContentResolver cr, long currentUtcTime) {
        // selectArgs is passed as the projection. No sort order is given, so the result is
        // whichever matching row the query returns first.
        long alarmTime = -1;
        String whereClause = "reminder_time_millis" + ">=" + currentUtcTime;
        String[] selectArgs = {"reminder_time_millis"};
        Cursor cursor = cr.query(EasTasks.tasksUri, selectArgs, whereClause, null, null);
        try {
                if (cursor != null && cursor.moveToFirst()) {
                        alarmTime = cursor.getLong(0);
                }
        } finally {
                if (cursor != null) {
                        cursor.close();
                }
        }
        return alarmTime;
    }
	
    /**
     * Schedule an alarm for our next alarm check.
     */
    void scheduleAlarmCheck(long utcTime, AlarmManager alarmManager, Context context) {
    		// The same action, target class and request code are used every time, so a newly
    		// booked check replaces the earlier one rather than adding another.
    		if (alarmManager == null) {
    			Log.e(TAG, "scheduleNextAlarmCheck() cannot get AlarmManager");
    			return;
    		}
        Intent intent = new Intent("com.dorrezo.hermes.intent.action.TASKS_ALRAM_SCHEDULE");
        intent.setClass(context, EasTasksReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
                // Cancel any previous alarms that do the same thing.
                alarmManager.cancel(pendingIntent);
        }
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, utcTime, pendingIntent);
    }
	
    /**
     * Example: startTime 1000 and endTime 5000 yield "... WHERE myAlarmTime>=1000 AND
     * myAlarmTime<=5000 AND reminder_set=1 AND reminder_state=0 ORDER BY myAlarmTime". The
     * ascending order is what scheduleNextAlarm's early break depends on.
     */
    private static String buildAlarmQuery(long startTime, long endTime, long usedTime) {
        final StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        sb.append("reminder_time_millis").append(" AS ").append(EasTasksProvider.MY_ALARMTIME_COLUMN_NAME).append(",");
        sb.append("tasks").append(".").append("_id").append(" AS ").append(EasTasksProvider.BASE_ROW_ID).append(" ");
        sb.append(" from ").append("tasks");
        sb.append(" WHERE ").append(EasTasksProvider.MY_ALARMTIME_COLUMN_NAME).append(">=" + startTime);
        sb.append(" AND ").append(EasTasksProvider.MY_ALARMTIME_COLUMN_NAME).append("<=" + endTime);
        sb.append(" AND ").append("reminder_set").append("=").append(1);
        sb.append(" AND ").append("reminder_state").append("=").append(0);
        sb.append(" ORDER BY ").append(EasTasksProvider.MY_ALARMTIME_COLUMN_NAME).append(" ");

        String result = sb.toString();
        return result;
    }


    /**
     * Result aliases shared by buildAlarmQuery and the column lookups in scheduleNextAlarm.
     */
    private static final String MY_ALARMTIME_COLUMN_NAME = "myAlarmTime";
    private static final String BASE_ROW_ID = "baseID";
}
