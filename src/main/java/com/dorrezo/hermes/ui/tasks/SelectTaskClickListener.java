/*
 * Returns the tapped folder's row id to the caller as FolderRowId and closes the folder picker.
 * onSyncFolderChanged is called only when the chosen id differs from the current sync folder.
 */
package com.dorrezo.hermes.ui.tasks;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dorrezo.hermes.ui.common.RowBuffer;

import java.util.ArrayList;

class SelectTaskClickListener implements android.widget.AdapterView.OnItemClickListener {
	final SelectTasksActivity activity;

	SelectTaskClickListener(SelectTasksActivity selecttasksactivity) {
		activity = selecttasksactivity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		ArrayList<RowBuffer> folders = activity.getFolders();
		RowBuffer buffer = (RowBuffer) folders.get(position);
		Intent intent = new Intent();
		intent.putExtra("FolderRowId", buffer.id);
		if (buffer.id != activity.syncFolderId) {
			activity.onSyncFolderChanged();
		}
		// -1 is Activity.RESULT_OK, so the caller receives the intent as a successful result.
		activity.setResult(-1, intent);
		activity.finish();
	}
}
