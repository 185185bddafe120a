package com.dorrezo.hermes.ui.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.ui.common.RowBuffer;
import com.dorrezo.hermes.util.EasTaskCommands;
import com.dorrezo.hermes.util.EasTaskFolders;
import com.dorrezo.hermes.util.EasTasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The task screens from their intents. Tasks are stored through the tasks provider's server URI as
 * the engine's sync stores them, and what goes to the server is read from the provider's command
 * queue, which the engine sends.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	private final AndroidHost host = new AndroidHost(null);

	private long folder(String id, String name, int type) {
		ContentValues v = new ContentValues();
		v.put("folder_id", id);
		v.put("parent_id", "0");
		v.put("display_name", name);
		v.put("folder_kind", 5);
		v.put("folder_type", type);
		return ContentUris.parseId(host.app.getContentResolver().insert(EasTaskFolders.foldersUri, v));
	}

	private long syncedTask(long folder, String folderId, String itemId, String subject, int complete) {
		ContentValues v = new ContentValues();
		v.put("folder_rowid", folder);
		v.put("folder_id", folderId);
		v.put("item_id", itemId);
		v.put("subject", subject);
		v.put("complete", complete);
		return ContentUris.parseId(host.app.getContentResolver().insert(EasTasks.serverTasksUri, v));
	}

	private long rowId(String where) {
		Cursor c = host.app.getContentResolver().query(EasTasks.tasksUri, new String[] { "_id" }, where, null, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	private long queued(String where) {
		Cursor c = host.app.getContentResolver().query(EasTaskCommands.commandsUri, new String[] { "command" },
				"folder_kind=5 AND " + where, null, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	private TasksListActivity openList() {
		return (TasksListActivity) host.start(new Intent("com.dorrezo.hermes.intent.action.START_TASKS_UI")
				.setPackage(host.app.getPackageName()));
	}

	private void menu(Activity activity, int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		host.settle();
	}

	private static String subjectAt(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.subject)).getText().toString();
	}

	@Test
	public void listsByFolderAndFilterViewsATaskAndShowsAnEmptySubjectAsNoTitle() {
		long tasks = folder("8", "Tasks", 7);
		long errands = folder("10", "Errands", 15);
		syncedTask(tasks, "8", "8:1", "Call Bob", 0);
		syncedTask(tasks, "8", "8:2", "", 0);
		syncedTask(tasks, "8", "8:3", "Filed", 1);
		syncedTask(errands, "10", "10:1", "Buy milk", 0);
		TasksListActivity list = openList();
		assertEquals(4, list.getListAdapter().getCount());
		boolean noTitle = false;
		for (int i = 0; i < 4; i++) {
			noTitle |= host.app.getString(R.string.no_title_label).equals(subjectAt(list.getListView(), i));
		}
		assertTrue(noTitle);

		// the folder choice
		menu(list, 2);
		SelectTasksActivity select = (SelectTasksActivity) host.top();
		for (int i = 0; i < select.getFolders().size(); i++) {
			RowBuffer row = (RowBuffer) select.getFolders().get(i);
			if (row.id == tasks) {
				select.getListView().performItemClick(null, i, row.id);
			}
		}
		host.settle();
		assertEquals(3, list.getListAdapter().getCount());

		// the filter: completed ones only
		menu(list, 3);
		((Spinner) host.find("category_spinner")).setSelection(1);
		host.settle();
		host.click("select");
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("Filed", subjectAt(list.getListView(), 0));

		// a task opens in the task view
		list.getListView().performItemClick(null, 0, list.getListAdapter().getItemId(0));
		host.settle();
		assertTrue(host.top() instanceof TasksViewActivity);
		assertEquals("Filed", ((TextView) host.find("view_subject")).getText().toString());
	}

	@Test
	public void createsEditsAndCompletesATaskForTheServer() {
		TasksListActivity list = openList();
		// nothing entered: no task
		menu(list, 1);
		host.click("save");
		assertEquals(0, list.getListAdapter().getCount());
		menu(list, 1);
		host.type("subject", "Plan trip");
		host.click("bounded");
		host.click("reminder_chk");
		((Spinner) host.find("priority_spinner")).setSelection(2);
		host.click("save");
		assertEquals(1, list.getListAdapter().getCount());
		long id = list.getListAdapter().getItemId(0);
		Cursor c = host.app.getContentResolver().query(ContentUris.withAppendedId(EasTasks.tasksUri, id),
				new String[] { "subject", "importance", "reminder_set", "utc_due_date", "folder_id" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Plan trip", c.getString(0));
		assertEquals(2, c.getInt(1));
		assertEquals(1, c.getInt(2));
		assertTrue(c.getString(3) != null);
		String folderId = c.getString(4);
		c.close();
		// the folder's add request for the sync
		assertEquals(0, queued("command=0 AND folder_id='" + folderId + "'"));

		// open, edit, mark completed
		list.getListView().performItemClick(null, 0, id);
		host.settle();
		menu(host.top(), 1);
		((Spinner) host.find("status_spinner")).setSelection(1);
		host.click("save");
		assertEquals(id, rowId("complete=1 AND sync_dirty=1"));
		assertEquals(host.app.getResources().getStringArray(R.array.task_status)[1],
				((TextView) host.find("view_status")).getText().toString());
	}

	@Test
	public void deletesSeveralTasksAtOnce() {
		long tasks = folder("8", "Tasks", 7);
		syncedTask(tasks, "8", "8:1", "One", 0);
		syncedTask(tasks, "8", "8:2", "Two", 0);
		syncedTask(tasks, "8", "8:3", "Three", 0);
		TasksListActivity list = openList();
		menu(list, 4);
		TasksMultiDeleteActivity delete = (TasksMultiDeleteActivity) host.top();
		for (int i = 0; i < 2; i++) {
			delete.taskListView.performItemClick(null, i, delete.taskListView.getItemIdAtPosition(i));
		}
		assertEquals(2, delete.selectedIds.size());
		host.click("delete");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		host.waitUntil(() -> delete.isFinishing(), 10000);
		host.settle();
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals(401, queued("item_id='8:1'"));
		assertEquals(401, queued("item_id='8:2'"));
	}

	@Test
	public void theReminderAlertShowsAndDismisses() {
		TasksListActivity list = openList();
		menu(list, 1);
		host.type("subject", "Water plants");
		host.click("reminder_chk");
		host.click("save");
		final long id = list.getListAdapter().getItemId(0);

		// the provider's alarm goes off
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
		assertTrue(host.waitUntil(() -> reminderAlarm(alarms, id) != null, 10000));
		try {
			reminderAlarm(alarms, id).operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		final NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(host.waitUntil(() -> shadowOf(nm).getNotification(201) != null, 10000));

		// its tap opens the alert screen, which lists the task; dismiss all
		final TasksAlertActivity alert = (TasksAlertActivity) host.start(
				shadowOf(shadowOf(nm).getNotification(201).contentIntent).getSavedIntent());
		assertTrue(host.waitUntil(() -> alert.alertCursor != null, 10000));
		assertEquals(1, alert.alertAdapter.getCount());
		host.click("dismiss_all");
		assertNull(shadowOf(nm).getNotification(201));
		assertTrue(alert.isFinishing());
		assertEquals(id, rowId("reminder_state=2 AND reminder_set=0"));
	}

	private static ShadowAlarmManager.ScheduledAlarm reminderAlarm(ShadowAlarmManager alarms, long id) {
		Uri task = ContentUris.withAppendedId(EasTasks.tasksUri, id);
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
			if (i != null && "com.dorrezo.hermes.intent.action.TASKS_EVENT_REMINDER".equals(i.getAction())
					&& task.equals(i.getData())) {
				return a;
			}
		}
		return null;
	}
}
