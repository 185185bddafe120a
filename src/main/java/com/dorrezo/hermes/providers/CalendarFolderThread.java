/*
 * Background thread that refreshes calendar alarms for events in calendar-kind folders. run lowers
 * its own priority and opens the provider's writable database. It then builds a condition that
 * selects events whose folder has folder_kind 4 and a parent_id different from
 * EasCalendarFolders.getInvalidId(), and passes that condition and fullSync to
 * refreshAlarmsInTransaction. An SQLException anywhere in run, including while opening the
 * database, is logged and ends the thread.
 */
package com.dorrezo.hermes.providers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorrezo.hermes.util.EasCalendarFolders;

class CalendarFolderThread extends Thread {
	final EasCalendarsProvider provider;
	/**
	 * Not read here except to pass it on unchanged to refreshAlarmsInTransaction.
	 */
	boolean fullSync;
    public CalendarFolderThread(EasCalendarsProvider provider, boolean fullSync) {
        super();
        this.provider = provider;
        this.fullSync = fullSync;
    }

	public void run() {
	    try {
	        android.os.Process.setThreadPriority(
	                android.os.Process.THREAD_PRIORITY_BACKGROUND);

	        SQLiteDatabase db = provider.dbHelper.getWritableDatabase();
	        if (db != null) {
	            String invalidId =  EasCalendarFolders.getInvalidId();
	            // Builds a bare condition with no WHERE keyword. The invalid id is placed directly
	            // inside single quotes in the text rather than bound as an argument.
	            StringBuffer stringBuffer =
	                new StringBuffer()
	                        .append("folder_id in ( ")
	                        .append(" SELECT FOLDER_ID FROM folders")
	                        .append(" WHERE parent_id <> '" + invalidId + "'")
	                        .append(" AND ")
	                        .append("folder_kind=4) ");

	            provider.refreshAlarmsInTransaction(fullSync, db, provider.getContext(), stringBuffer.toString());
	        }
	    } catch (SQLException e) {
	        Log.e(EasCalendarsProvider.TAG, "runScheduleNextAlarm() failed", e);
	    }
	}
}
