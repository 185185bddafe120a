/*
 * Picks a move destination from the favorites list. Tapping a special folder or the source folder
 * shows an alert and leaves the list open. Any other folder is returned with its row id and the
 * shared bundle, and the screen finishes.
 */
package com.dorrezo.hermes.ui.treeview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.FolderHelper;

class MoveFavoriteClickListener implements ItemClickListener {
	MoveFavoriteClickListener(MoveMailFolderFavoriteView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(int position) {
		FolderNode node = (FolderNode) owner.listView.getNode(position);
		long excluded_folder = owner.getIntent().getLongExtra(
				"FolderRowId", -1L);

		// Cannot be moved to special folders or to the source folder
		if (!FolderHelper.isNotSpecialFolder(node.folderType)
				|| (node.rowId == excluded_folder)) {
			new AlertDialog.Builder(owner).setIcon(
					android.R.drawable.ic_dialog_alert).setPositiveButton(
					android.R.string.ok, null).setMessage(R.string.move_alert)
					.create().show();
			return;
		}

		Intent data = new Intent();
		data.putExtra("FolderRowId", node.rowId);
		data.putExtra("KEY_SHARED_DATA", owner.getIntent().getBundleExtra("KEY_SHARED_DATA"));
		// The result is set on the parent activity when this one is hosted, such as inside the tab
		// activity, and is also set on this activity.
		if (owner.getParent() == null)
			owner.setResult(Activity.RESULT_OK, data);
		else
			owner.getParent().setResult(Activity.RESULT_OK, data);
		owner.setResult(Activity.RESULT_OK, data);

		owner.finish();
	}

	final MoveMailFolderFavoriteView owner;
}
