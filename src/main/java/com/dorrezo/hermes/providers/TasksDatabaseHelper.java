/*
 * Creates and migrates the SQLite schema for synced tasks. A new database gets the tasks table
 * with its reminder and categories columns already in place, followed by the shared ProviderUtils
 * setup. onUpgrade brings older files to version 5: version 1 has its own path, while versions 2
 * to 4 fall through the switch so that each one also runs every later step.
 */
package com.dorrezo.hermes.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrezo.hermes.util.ProviderUtils;

/**
 * Supports creation and upgrade of Tasks-related databases.
 */
class TasksDatabaseHelper extends SQLiteOpenHelper {

    final EasTasksProvider provider;

    public TasksDatabaseHelper(EasTasksProvider provider, Context context,
            String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.provider = provider;
    }

    private void createTasksTable(SQLiteDatabase db) {
        // Tasks are unique per (folder_id, item_id). SQLite treats NULLs in a UNIQUE constraint as
        // distinct, so several rows in one folder can have a null item_id.
        db.execSQL("CREATE TABLE tasks ( _id INTEGER PRIMARY KEY AUTOINCREMENT, folder_rowid INTEGER NOT NULL DEFAULT -1, folder_id TEXT NULL, item_id TEXT, categories TEXT DEFAULT NULL, categories_index TEXT DEFAULT NULL, sync_dirty INTEGER DEFAULT 0, body TEXT, body_truncated INTEGER DEFAULT 1, body_type INTEGER DEFAULT 1, estimated_size INTEGER, native_body_type INTEGER DEFAULT 1, complete INTEGER DEFAULT 0, date_completed TEXT, due_date TEXT, importance INTEGER DEFAULT 1, recurrence_type INTEGER, recurrence_occurrences INTEGER, recurrence_interval INTEGER, recurrence_day_of_week INTEGER, recurrence_day_of_month INTEGER, recurrence_week_of_month INTEGER, recurrence_month_of_year INTEGER, recurrence_start TEXT, recurrence_until TEXT, recurrence_regenerate INTEGER DEFAULT 0, recurrence_dead_occur INTEGER DEFAULT 0, reminder_set INTEGER DEFAULT 0, reminder_time TEXT, rtf BLOB, sensitivity INTEGER DEFAULT 0, start_date TEXT , subject TEXT, utc_due_date TEXT, utc_start_date TEXT, reminder_time_millis INTEGER DEFAULT 0, reminder_state INTEGER DEFAULT 0, FOREIGN KEY (folder_id) REFERENCES folders (folder_id) , UNIQUE (folder_id,item_id));");
        ProviderUtils.createTables(db, 5,
                "tasks");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTasksTable(db);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Worked trace for oldVersion 2: rebuild the delete-item trigger, fall into case 3 and add
        // the reminder columns, fall into case 4 and add categories, then stop at version 5.
        // Version 3 skips the trigger step, and version 4 only adds categories.
        switch (oldVersion) {
            case 1:
                ProviderUtils.addAttemptDateColumn(db);
                ProviderUtils.addCategoriesColumn(db, "tasks");
                addReminderColumns(db);
                db.setVersion(5);
                break;
            case 2:
                ProviderUtils.recreateDeleteItemTrigger(db, "tasks");
                db.setVersion(5);
            case 3:
                // ALTER TABLE ADD COLUMN fails in SQLite when the column already exists.
                // Exceptions from these steps are printed and swallowed, so the remaining steps
                // still run.
                try {
                    addReminderColumns(db);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                db.setVersion(5);
            case 4:
                try {
                    ProviderUtils.addCategoriesColumn(db, "tasks");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                db.setVersion(5);
                break;
            default:
                break;
        }
    }
    /**
     * Adds the two reminder columns, each defaulting to 0. If the first ALTER succeeds and the
     * second throws, the first column stays added. The upgrade from version 1 calls this without a
     * catch.
     */
    public void addReminderColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE tasks ADD COLUMN reminder_time_millis INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE tasks ADD COLUMN reminder_state INTEGER DEFAULT 0");
}

}
