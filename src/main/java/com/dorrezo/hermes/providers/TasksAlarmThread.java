/*
 * Background thread that lowers its own priority, opens the tasks provider's writable database,
 * and asks the provider to reschedule its alarms. An SQLException, including one raised while
 * opening the database, is logged and ends the thread.
 */
package com.dorrezo.hermes.providers;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

class TasksAlarmThread extends Thread {
    final EasTasksProvider provider;

    public TasksAlarmThread(EasTasksProvider provider) {
        super();
        this.provider = provider;
    }

	public void run() {
		try {
		    android.os.Process.setThreadPriority(
							    android.os.Process.THREAD_PRIORITY_BACKGROUND);

		    SQLiteDatabase db = provider.dbHelper.getWritableDatabase();
		    if (db != null) {
		        provider.rescheduleAlarms(db, provider.getContext());
		    }
		} catch (SQLException e) {
		    Log.e(EasTasksProvider.TAG, "runScheduleNextAlarm() failed", e);
		}
	}
}
