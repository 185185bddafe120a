package com.dorrezo.hermes.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses Tasks in the EAS provider.
 */
public final class EasTasks implements BaseColumns {

    /**
     * The content:// style URL for this table.
     */
    public static final Uri tasksUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_tasks/tasks");

    /**
     * The content:// style URL for widget display.
     */
    public static final Uri widgetTasksUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_tasks/tasks/widget");

    /**
     * The content:// style URL for this table with the SERVER flag set.
     */
    public static final Uri serverTasksUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_tasks/tasks?SERVER=1");

    /**
     * The content:// style URL for removing scheduled alarms.
     */
    public static final Uri scheduleAlarmRemoveUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_tasks/tasks/schedule_alarm_remove");

    /**
     * The content:// style URL for the widget.
     */
    public static final Uri tasksWidgetUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_tasks/tasks/tasks_widget");

    /**
     * Inserts a single task into the provider.
     * 
     * This function uses tasksUri to direct inserts
     * 
     * @param resolver
     * @param taskValues the base task values to use.
     * @param folderRowId if -1, skips adding the folder_rowid
     * @return the URI of the item you insert
     */
    public static Uri insertTask(ContentResolver resolver, ContentValues taskValues,
            long folderRowId) {
        // The -1 sentinel leaves folder_rowid out. Any other value is written into the caller's
        // taskValues, which stays changed after return.
        if (folderRowId != -1) {
            taskValues.put("folder_rowid", folderRowId);
        }

        // The insert result is returned as is, so a failed insert can hand back null.
        return resolver.insert(tasksUri, taskValues);
    }
}
