/*
 * Lists folders for SelectTasksActivity from its RowBuffer list, reusing rows through
 * FolderViewHolder. Each row shows the folder name, a folder icon that is hidden for the row with
 * id -1, and a sync icon only on the activity's current sync folder. When the activity has no
 * folder list, the base ArrayAdapter draws the row.
 */
package com.dorrezo.hermes.ui.tasks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.RowBuffer;

import java.util.ArrayList;

class FolderListAdapter extends ArrayAdapter<RowBuffer> {

	final SelectTasksActivity activity;

	public FolderListAdapter(SelectTasksActivity selecttasksactivity, Context context) {
		super(context, R.layout.tasks_folder_item, selecttasksactivity.getFolders());
		activity = selecttasksactivity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ArrayList<RowBuffer> list = activity.getFolders();
		if (list != null) {
			// A new row is inflated and its three subviews are looked up once, then cached in the
			// tag for reuse.
			if (view == null) {
				view = activity.getLayoutInflater().inflate(activity.itemLayoutId, parent, false);
				FolderViewHolder vh = new FolderViewHolder();
				vh.folderIcon = (ImageView) view.findViewById(R.id.folder_icon);
				vh.folderText = (TextView) view.findViewById(R.id.folder_text);
				vh.syncIcon = (ImageView) view.findViewById(R.id.folder_sync_icon);
				view.setTag(vh);
			}
			FolderViewHolder vh = (FolderViewHolder) view.getTag();
			RowBuffer rb = list.get(position);
			// Reset to visible first, because a recycled row may have been hidden for the -1
			// entry.
			vh.folderIcon.setVisibility(View.VISIBLE);
			if (rb.id == -1) {
				vh.folderIcon.setVisibility(View.GONE);
			}
			if (rb.id == activity.syncFolderId) {
				vh.syncIcon.setVisibility(View.VISIBLE);
			} else {
				vh.syncIcon.setVisibility(View.INVISIBLE);
			}
			// Only the first sizeCopied characters are shown, since the array may be longer than
			// the name.
			vh.folderText.setText(rb.nameBuffer.data, 0, rb.nameBuffer.sizeCopied);
		} else {
			view = super.getView(position, convertView, parent);
		}
		return view;
	}
}
