package com.dorrezo.hermes.ui.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.FolderRefreshListActivity;
import com.dorrezo.hermes.util.EasTaskFolders;
import com.dorrezo.hermes.util.EasTasks;

/**
 * Chooses the task folder the task list shows ("all folders" first); returns it as FolderRowId.
 * The folder shown now carries the marker icon.
 */
public class SelectTasksActivity extends FolderRefreshListActivity {
	int itemLayoutId = R.layout.tasks_folder_item;
	/** The folder the task list shows now. */
	long syncFolderId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_change_folder);
		syncFolderId = getSelectedFolderId();
		loadFolders();
		getListView().setOnItemClickListener(new SelectTaskClickListener(this));
	}

	/** Another folder was chosen: views of the old folder's tasks reload. */
	void onSyncFolderChanged() {
		getContentResolver().notifyChange(EasTasks.tasksUri, null);
	}

	@Override
	protected Uri getFolderUri() {
		return EasTaskFolders.foldersUri;
	}

	@Override
	protected String getAllFoldersLabel() {
		return getString(R.string.all_folders);
	}

	@Override
	protected ListAdapter createAdapter(Context context) {
		return new FolderListAdapter(this, context);
	}

	@Override
	protected void setSelectedFolderId(long id) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putLong("preference_task_current_folder", id);
		editor.commit();
	}

	@Override
	protected long getSelectedFolderId() {
		return PreferenceManager.getDefaultSharedPreferences(this).getLong("preference_task_current_folder", -1);
	}

	/** The folder kind of tasks, for the pending-commands check. */
	@Override
	protected int getAccountId() {
		return 5;
	}
}
