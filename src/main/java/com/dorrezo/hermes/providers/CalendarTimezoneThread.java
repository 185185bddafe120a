/*
 * Background thread that refreshes alarms across all events by calling the provider's
 * refreshAlarms with a null selection. If that call throws SQLException, it logs the error, tries
 * resetTimeZoneCache as a fallback, and logs a second failure if that also throws.
 */
package com.dorrezo.hermes.providers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

class CalendarTimezoneThread extends Thread {
    final EasCalendarsProvider provider;

    public CalendarTimezoneThread(EasCalendarsProvider provider) {
        super();
        this.provider = provider;
    }

	public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Opening the database sits outside the try, so an SQLException raised here is not caught
        // by this method.
        SQLiteDatabase db = provider.dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                provider.refreshAlarms(db, provider.getContext(), null);
            } catch (SQLException e) {
			    Log.e(EasCalendarsProvider.TAG, "doUpdateTimezoneDependentFields() failed", e);
			    try {
		            provider.resetTimeZoneCache(db);
		        } catch (SQLException ex) {
		            Log.e(EasCalendarsProvider.TAG, "clearInstanceRange() also failed: " + ex);
		        }
            }
        }
    }}
