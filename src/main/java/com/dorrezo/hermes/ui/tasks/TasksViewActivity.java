package com.dorrezo.hermes.ui.tasks;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.DateFormats;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.util.EasTasks;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the task given by ItemRowId (FolderRowId is the list's folder, -1 when opened from the
 * dashboard or an alert) and follows changes to it; the menu edits or deletes it.
 */
public class TasksViewActivity extends LockActivity implements DialogInterface.OnClickListener {
	private long rowId = -1;
	private long folderRowId = -1;
	private Uri taskUri;
	private TaskObserver observer;
	private SimpleDateFormat utcDateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tasks_view_activity);
		rowId = getIntent().getLongExtra("ItemRowId", -1);
		folderRowId = getIntent().getLongExtra("FolderRowId", -1);
		taskUri = ContentUris.withAppendedId(EasTasks.tasksUri, rowId);
		utcDateFormat = new SimpleDateFormat(DateFormats.UTC_PATTERN, Locale.US);
		observer = new TaskObserver(this, new Handler());
		getContentResolver().registerContentObserver(taskUri, false, observer);
		reloadTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(observer);
	}

	/** Shows the task's current values; finishes when the task is gone. */
	void reloadTask() {
		Cursor c = getContentResolver().query(taskUri, null, null, null, null);
		if (c == null) {
			finish();
			return;
		}
		try {
			if (!c.moveToFirst()) {
				finish();
				return;
			}
			String subject = c.getString(c.getColumnIndexOrThrow("subject"));
			setText(R.id.view_subject, TextUtils.isEmpty(subject) ? getString(R.string.no_title_label) : subject);
			setText(R.id.view_status, getResources().getStringArray(R.array.task_status)[
					c.getInt(c.getColumnIndexOrThrow("complete")) == 1 ? 1 : 0]);
			int importance = c.getInt(c.getColumnIndexOrThrow("importance"));
			setText(R.id.view_priority, getResources().getStringArray(R.array.priority)[
					importance >= 0 && importance <= 2 ? importance : 1]);
			String start = formatDate(c.getString(c.getColumnIndexOrThrow("utc_start_date")), false);
			String due = formatDate(c.getString(c.getColumnIndexOrThrow("utc_due_date")), false);
			setText(R.id.view_dates, start == null && due == null ? getString(R.string.none)
					: (start == null ? "" : start) + " ~ " + (due == null ? "" : due));
			String reminder = null;
			if (c.getInt(c.getColumnIndexOrThrow("reminder_set")) == 1) {
				reminder = formatDate(c.getString(c.getColumnIndexOrThrow("reminder_time")), true);
			}
			setText(R.id.view_reminder, reminder == null ? getString(R.string.none) : reminder);
			String categories = ErrorMessages.getCategoryNames(this,
					c.getString(c.getColumnIndexOrThrow("categories_index")), false);
			setText(R.id.view_categories, TextUtils.isEmpty(categories) ? getString(R.string.none) : categories);
			String body = c.getString(c.getColumnIndexOrThrow("body"));
			setText(R.id.view_description, body == null ? "" : body.replace("\r", ""));
		} finally {
			c.close();
		}
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/** A stored UTC date in local time, with the time of day when asked; null when unset. */
	private String formatDate(String utc, boolean withTime) {
		if (TextUtils.isEmpty(utc)) {
			return null;
		}
		try {
			Date date = ErrorMessages.utcToLocal(utcDateFormat.parse(utc));
			String text = ErrorMessages.getDateFormat(this).format(date);
			return withTime ? text + " " + ErrorMessages.getTimeFormat(this).format(date) : text;
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.menu_edit).setIcon(R.drawable.ic_menu_edit);
		menu.add(0, 2, 0, R.string.menu_delete).setIcon(R.drawable.ic_menu_delete);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1: {
				Intent intent = new Intent(this, TasksEditActivity.class);
				intent.putExtra("ItemRowId", rowId);
				intent.putExtra("FolderRowId", folderRowId);
				startActivity(intent);
				return true;
			}
			case 2:
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.delete_title).setMessage(R.string.tasks_delete_message)
						.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null)
						.show();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** OK of the delete confirmation. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		getContentResolver().delete(taskUri, null, null);
		finish();
	}
}
