/*
 * Tasks list for the dashboard. initialize starts an async query of incomplete tasks (complete =
 * 0) from the tasks URI, tagged with list type 2. Clicking a row opens TasksViewActivity for that
 * task.
 */
package com.dorrezo.hermes.dashboard.listview;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.tasks.TasksViewActivity;
import com.dorrezo.hermes.util.EasTasks;

/**
 * Uses a queryHandler for async loading of the tasks list view
 * 
 */
public class TasksListView extends DashBoardList {

	static final String TAG = TasksListView.class.getName();

	private static final String[] PROJECTION = {
			"_id",
			"subject",
			"complete",
			"importance",
			"utc_start_date",
			"utc_due_date",
			"reminder_set",
	};
	
	public TasksListView(Context context, AsyncQueryHandler queryHandler) {
		super(context, queryHandler);
	}

	@Override
	public int getListType() {
		return 2;
	}

	public void initialize() {

        // Sorts by due date first, then by subject with localized collation, so tasks sharing a
        // due date appear alphabetically.
        String orderByClause =  "utc_due_date ASC, subject COLLATE LOCALIZED ASC";
                
		// Cancels a pending query with token 2 before queuing the new one.
		queryHandler.cancelOperation(getListType());
		// always query since we need an updated cursor after an add edit or
		// delete
		queryHandler.startQuery(getListType(), null, EasTasks.tasksUri,
				PROJECTION, "complete = 0", null, orderByClause);

	}

	@Override
	public String getEmptyText() {
		return this.getResources().getString(R.string.tasks_no_data);
	}

	@Override
    public void onItemClick(AdapterView parent, View view, int position, long rowId) {
    	
        // Column 0 is the task _id; FolderRowId is always passed as -1.
        cursor.moveToPosition(position);
        long tasksRowId = cursor.getLong(0);

		Intent intent = new Intent();
		intent.setClass(context, TasksViewActivity.class);
		intent.putExtra("ItemRowId", tasksRowId);
		intent.putExtra("FolderRowId", -1L);
		context.startActivity(intent);	
        
    }
}
