package com.dorrezo.hermes.ui.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.util.EasTasks;

import java.util.ArrayList;

/**
 * Deletes several tasks at once: the tasks of the FolderRowId folder (-1 all) are checked in a
 * list, and after a confirmation they are deleted on a worker thread behind progress dialog 0.
 */
public class TasksMultiDeleteActivity extends LockActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SimpleCursorAdapter.ViewBinder {

	ArrayList<Long> selectedIds = new ArrayList<Long>();
	ListView taskListView;
	private Button deleteButton;
	private Button cancelButton;
	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tasks_multi_delete_activity);
		long folderRowId = getIntent().getLongExtra("FolderRowId", -1);
		Cursor cursor = getContentResolver().query(EasTasks.tasksUri, new String[] { "_id", "subject" },
				folderRowId == -1 ? null : "folder_rowid=?",
				folderRowId == -1 ? null : new String[] { String.valueOf(folderRowId) }, "utc_due_date ASC");
		startManagingCursor(cursor);
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, cursor,
				new String[] { "subject" }, new int[] { android.R.id.text1 });
		adapter.setViewBinder(this);
		adapter.registerDataSetObserver(new MultiDeleteObserver(this));

		taskListView = (ListView) findViewById(R.id.task_list);
		taskListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		taskListView.setAdapter(adapter);
		taskListView.setOnItemClickListener(this);
		deleteButton = (Button) findViewById(R.id.delete);
		cancelButton = (Button) findViewById(R.id.cancel);
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		refreshViews();
	}

	/** The delete button works only with something checked; the title counts the checked tasks. */
	void refreshViews() {
		deleteButton.setEnabled(!selectedIds.isEmpty());
		setTitle(getString(R.string.tasks_selected_count, selectedIds.size()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (taskListView.isItemChecked(position)) {
			if (!selectedIds.contains(id)) {
				selectedIds.add(id);
			}
		} else {
			selectedIds.remove(Long.valueOf(id));
		}
		refreshViews();
	}

	@Override
	public void onClick(View v) {
		if (v == deleteButton) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.delete_title)
					.setMessage(R.string.tasks_delete_message)
					.setPositiveButton(android.R.string.ok, new MultiDeleteConfirmListener(this))
					.setNegativeButton(android.R.string.cancel, null).show();
		} else if (v == cancelButton) {
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.tasks_deleting));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/** An empty subject shows as "(No title)", as in the task list. */
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		String subject = cursor.getString(columnIndex);
		((TextView) view).setText(TextUtils.isEmpty(subject) ? getString(R.string.no_title_label) : subject);
		return true;
	}
}
