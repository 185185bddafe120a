/*
 * Binds the folder cursor to the edit screen's folder spinner, with one layout for the closed
 * spinner and another for its drop-down. Each row shows display_name and is checked only when its
 * _id equals the spinner's currently selected item id.
 */
package com.dorrezo.hermes.ui.tasks;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ResourceCursorAdapter;

import com.dorrezo.hermes.R;

class FolderSpinnerAdapter extends ResourceCursorAdapter {
	final TasksEditActivity activity;

	public FolderSpinnerAdapter(TasksEditActivity taskseditactivity, Context context, Cursor cursor) {
		super(context, R.layout.tasks_spinner_item, cursor);
		activity = taskseditactivity;
		setDropDownViewResource(R.layout.tasks_spinner_dropdown_item);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CheckedTextView label = (CheckedTextView) view.findViewById(R.id.tasks_folder_name);
		label.setText(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
		long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		// Both branches set the checked state, because recycled views may keep the state of
		// another row.
		if (activity.folderSpinner.getSelectedItemId() == id) {
			label.setChecked(true);
		} else {
			label.setChecked(false);
		}
	}

}
