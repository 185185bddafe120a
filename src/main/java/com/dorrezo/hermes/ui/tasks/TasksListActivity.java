package com.dorrezo.hermes.ui.tasks;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.FilterDialog;
import com.dorrezo.hermes.ui.common.LockListActivity;
import com.dorrezo.hermes.util.EasTaskFolders;
import com.dorrezo.hermes.util.EasTasks;
import com.dorrezo.hermes.util.ProviderUtils;

/**
 * The task list of the current folder (preference_task_current_folder, -1 = all folders), narrowed
 * by the filter dialog's option (task_filters: all, completed, not completed) and categories.
 * Offers a new task, the folder choice, the filter, deleting several tasks and a sync.
 */
public class TasksListActivity extends LockListActivity {
	private static final String[] PROJECTION = { "_id", "subject", "utc_start_date", "utc_due_date", "complete",
			"importance", "reminder_set", "categories_index" };

	/** The filter dialog's selected option (index into task_filters). */
	int filterFolderId = 0;
	/** The filter dialog's selected category ids ("3,7"), or null. */
	String filterFolderName;
	/** The task last opened, kept selected when the list comes back; -1 for none. */
	long selectedRowId = -1;

	private long folderRowId = -1;
	private TaskCursorAdapter adapter;
	private BroadcastReceiver syncReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.list_with_empty);
		((TextView) findViewById(android.R.id.empty)).setText(R.string.tasks_no_data);

		folderRowId = PreferenceManager.getDefaultSharedPreferences(this).getLong("preference_task_current_folder", -1);
		adapter = new TaskCursorAdapter(this, R.layout.tasks_list_item, null);
		adapter.registerDataSetObserver(new TasksListObserver(this));
		setListAdapter(adapter);
		syncReceiver = new SyncStatusReceiver(this);
		requeryTasks();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED");
		filter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED");
		filter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE");
		registerReceiver(syncReceiver, filter);
		updateSyncStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(syncReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.changeCursor(null);
	}

	/** Queries the tasks of the current folder, filter and sort order into the list. */
	void requeryTasks() {
		StringBuilder where = new StringBuilder();
		String[] args = null;
		if (folderRowId != -1) {
			where.append("folder_rowid=?");
			args = new String[] { String.valueOf(folderRowId) };
		}
		if (filterFolderId == 1 || filterFolderId == 2) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(filterFolderId == 1 ? "complete=1" : "complete=0");
		}
		String categories = ErrorMessages.categoryFilter(filterFolderName);
		if (!TextUtils.isEmpty(categories)) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(categories);
		}
		Cursor cursor = getContentResolver().query(EasTasks.tasksUri, PROJECTION,
				where.length() > 0 ? where.toString() : null, args, getSortOrder());
		adapter.changeCursor(cursor);
		setTitle(getFolderTitle());
	}

	private String getSortOrder() {
		String sort = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_tasks_sort", "0");
		if ("1".equals(sort)) {
			return "subject COLLATE LOCALIZED ASC, utc_due_date ASC";
		} else if ("2".equals(sort)) {
			return "importance DESC, utc_due_date ASC";
		}
		return "utc_due_date ASC, subject COLLATE LOCALIZED ASC";
	}

	private String getFolderTitle() {
		String name = null;
		if (folderRowId != -1) {
			Cursor c = getContentResolver().query(ContentUris.withAppendedId(EasTaskFolders.foldersUri, folderRowId),
					new String[] { "display_name" }, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						name = c.getString(0);
					}
				} finally {
					c.close();
				}
			}
		}
		return getString(R.string.tasks_label) + " - " + (name != null ? name : getString(R.string.all_folders));
	}

	/** Keeps the last opened task selected; false when that task has left the list. */
	boolean updateListState(int count) {
		if (selectedRowId == -1) {
			return true;
		}
		ListView list = getListView();
		for (int i = 0; i < count; i++) {
			if (adapter.getItemId(i) == selectedRowId) {
				list.setSelection(i);
				return true;
			}
		}
		return false;
	}

	/** The title-bar spinner turns while task commands are pending. */
	void updateSyncStatus() {
		setProgressBarIndeterminateVisibility(ProviderUtils.hasPendingCommands(getContentResolver(), 5));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		selectedRowId = id;
		Intent intent = new Intent(this, TasksViewActivity.class);
		intent.putExtra("ItemRowId", id);
		intent.putExtra("FolderRowId", folderRowId);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.new_task).setIcon(R.drawable.ic_menu_add);
		menu.add(0, 2, 0, R.string.menu_change_folder).setIcon(R.drawable.ic_menu_change_folder);
		menu.add(0, 3, 0, R.string.filter);
		menu.add(0, 4, 0, R.string.menu_delete).setIcon(R.drawable.ic_menu_delete);
		menu.add(0, 5, 0, R.string.menu_sync_now).setIcon(R.drawable.ic_menu_sync);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1: {
				Intent intent = new Intent(this, TasksEditActivity.class);
				intent.putExtra("FolderRowId", folderRowId);
				startActivity(intent);
				return true;
			}
			case 2:
				startActivityForResult(new Intent(this, SelectTasksActivity.class), 1);
				return true;
			case 3: {
				FilterDialog dialog = new FilterDialog(this, 3, filterFolderName, filterFolderId);
				dialog.setListener(new ListFilterListener(this));
				dialog.show();
				return true;
			}
			case 4: {
				Intent intent = new Intent(this, TasksMultiDeleteActivity.class);
				intent.putExtra("FolderRowId", folderRowId);
				startActivity(intent);
				return true;
			}
			case 5:
				if (!ErrorMessages.isNetworkAvailable(this)) {
					Toast.makeText(this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
					intent.putExtra("FolderKind", 5);
					intent.putExtra("RunImmediately", true);
					startService(intent);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			folderRowId = data.getLongExtra("FolderRowId", -1);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putLong("preference_task_current_folder", folderRowId);
			editor.commit();
			selectedRowId = -1;
			requeryTasks();
		}
	}
}
