package com.dorrezo.hermes.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dorrezo.hermes.util.EasNotes;
import com.dorrezo.hermes.util.EasNotesCommands;
import com.dorrezo.hermes.util.EasTaskCommands;
import com.dorrezo.hermes.util.EasTaskFolders;
import com.dorrezo.hermes.util.EasTasks;
import com.dorrezo.hermes.util.Folders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EasTasksNotesProviderTest {

    private static ContentValues folder(String id, int kind) {
        ContentValues folder = new ContentValues();
        folder.put("folder_id", id);
        folder.put("parent_id", "0");
        folder.put("display_name", id);
        folder.put("folder_kind", kind);
        folder.put("folder_type", kind == 5 ? 7 : 10);
        return folder;
    }

    private static int command(ContentResolver cr, Uri commands, String where) {
        Cursor c = cr.query(commands, new String[] { "command" }, where, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void tasksAreStoredCompletedDeletedQueuedAndRemindedOf() throws Exception {
        Robolectric.setupContentProvider(EasTasksProvider.class, "com.dorrezo.hermes.providers.eas_tasks");
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver cr = context.getContentResolver();
        cr.insert(EasTaskFolders.foldersUri, folder("tsk1", 5));

        // a task from the sync, completed and then deleted on the device
        ContentValues synced = new ContentValues();
        synced.put("folder_id", "tsk1");
        synced.put("item_id", "5:1");
        synced.put("subject", "Call Bob");
        long syncedId = ContentUris.parseId(cr.insert(EasTasks.serverTasksUri, synced));
        ContentValues done = new ContentValues();
        done.put("complete", 1);
        assertEquals(1, cr.update(ContentUris.withAppendedId(EasTasks.tasksUri, syncedId), done, null, null));
        assertEquals(200, command(cr, EasTaskCommands.commandsUri, "item_rowid=" + syncedId));
        assertEquals(1, cr.delete(ContentUris.withAppendedId(EasTasks.tasksUri, syncedId), null, null));
        assertEquals(401, command(cr, EasTaskCommands.commandsUri, "command=401 AND item_rowid=" + syncedId));
        Cursor gone = cr.query(EasTasks.tasksUri, null, "_id=" + syncedId, null, null);
        assertFalse(gone.moveToFirst());
        gone.close();

        // a new task with a reminder in an hour
        long reminder = (System.currentTimeMillis() / 1000 + 3600) * 1000;
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("GMT"));
        ContentValues task = new ContentValues();
        task.put("folder_id", "tsk1");
        task.put("subject", "Write report");
        task.put("reminder_set", 1);
        task.put("reminder_time", utc.format(reminder));
        long taskId = ContentUris.parseId(EasTasks.insertTask(cr, task, -1));
        Cursor c = cr.query(ContentUris.withAppendedId(EasTasks.tasksUri, taskId),
                new String[] { "subject", "reminder_time_millis", "sync_dirty" }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Write report", c.getString(0));
        assertEquals(reminder, c.getLong(1));
        assertEquals(1, c.getInt(2));
        c.close();
        assertEquals(0, command(cr, EasTaskCommands.commandsUri, "command=0 AND folder_kind=5"));
        boolean queued = false;
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            queued |= "com.dorrezo.hermes.intent.action.COMMAND_QUEUED".equals(i.getAction())
                    && i.getIntExtra("FolderKind", 0) == 5;
        }
        assertTrue(queued);

        // the reminder alarm is set by the provider's alarm thread
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        boolean reminded = false;
        for (long end = System.currentTimeMillis() + 90000; !reminded && System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent intent = Shadows.shadowOf(alarm.operation).getSavedIntent();
                reminded |= "com.dorrezo.hermes.intent.action.TASKS_EVENT_REMINDER".equals(intent.getAction())
                        && ContentUris.withAppendedId(EasTasks.tasksUri, taskId).equals(intent.getData())
                        && alarm.triggerAtTime == reminder;
            }
        }
        assertTrue(reminded);
    }

    @Test
    public void notesAreStoredAndTheirChangesQueued() {
        Robolectric.setupContentProvider(EasNotesProvider.class, "com.dorrezo.hermes.providers.eas_notes");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        cr.insert(Folders.contentUri, folder("nts1", 6));

        ContentValues note = new ContentValues();
        note.put("folder_id", "nts1");
        note.put("subject", "Ideas");
        long noteId = ContentUris.parseId(EasNotes.insertNote(cr, note, -1));
        Cursor c = cr.query(EasNotes.notesUri, new String[] { "subject" }, "_id=" + noteId, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Ideas", c.getString(0));
        c.close();
        assertEquals(0, command(cr, EasNotesCommands.commandsUri, "command=0 AND folder_kind=6"));

        ContentValues synced = new ContentValues();
        synced.put("folder_id", "nts1");
        synced.put("item_id", "6:1");
        synced.put("subject", "Minutes");
        long syncedId = ContentUris.parseId(cr.insert(EasNotes.serverNotesUri, synced));
        assertEquals(1, cr.delete(ContentUris.withAppendedId(EasNotes.notesUri, syncedId), null, null));
        assertEquals(401, command(cr, EasNotesCommands.commandsUri, "command=401 AND item_rowid=" + syncedId));
    }
}
