package com.dorrezo.hermes.ui.tasks;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.EasTasks;

/**
 * Lists the task reminders that have fired (reminder_state 1). "Dismiss all" clears them, a tap
 * opens the task, and close leaves them pending.
 */
public class TasksAlertActivity extends Activity implements View.OnClickListener {
	private static final String[] PROJECTION = { "_id", "subject", "utc_start_date", "utc_due_date", "complete",
			"importance", "reminder_set", "categories_index" };

	Cursor alertCursor;
	TaskCursorAdapter alertAdapter;
	Button dismissButton;
	Button closeButton;
	private ListView listView;
	private AlertQueryHandler queryHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.tasks_reminder_title);
		setContentView(R.layout.tasks_alert_activity);

		listView = (ListView) findViewById(R.id.alert_list);
		alertAdapter = new TaskCursorAdapter(this, R.layout.tasks_list_item, null);
		listView.setAdapter(alertAdapter);
		listView.setOnItemClickListener(new AlertItemClickListener(this));

		dismissButton = (Button) findViewById(R.id.dismiss_all);
		dismissButton.setOnClickListener(new AlertDismissListener(this));
		closeButton = (Button) findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		// enabled by AlertQueryHandler once the alerts are loaded
		dismissButton.setEnabled(false);
		closeButton.setEnabled(false);

		queryHandler = new AlertQueryHandler(this, getContentResolver());
	}

	@Override
	protected void onResume() {
		super.onResume();
		queryHandler.startQuery(0, null, EasTasks.tasksUri, PROJECTION, "reminder_state=1", null,
				"reminder_time_millis ASC");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alertCursor != null) {
			alertCursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			finish();
		}
	}

	/** The alert row shown by the given list item, or null. */
	Cursor getCursorForView(View view) {
		int position = listView.getPositionForView(view);
		if (position < 0) {
			return null;
		}
		return (Cursor) listView.getAdapter().getItem(position);
	}
}
