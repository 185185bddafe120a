package com.dorrezo.hermes.ui.treeview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.FolderHelper;

/**
 * Shows a folder's auto-sync switch and star; an unstarred folder shows a faint star. Deleted
 * Items (type 4) and folders that cannot sync keep their switch disabled.
 */
class SyncFolderViewBinder implements ItemViewBinder {

	SyncFolderViewBinder(SyncFolderTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void bindView(int position, View layout, ViewGroup parent) {
		CheckBox syncBox = (CheckBox) layout.findViewById(R.id.widget1);
		ImageView starView = (ImageView) layout.findViewById(R.id.widget2);
		FolderNode node = (FolderNode) owner.listView.getNode(position);

		syncBox.setChecked(node.checked);
		syncBox.setEnabled(node.folderType != 4 && FolderHelper.isSyncableFolderType(node.folderType));
		syncBox.setOnClickListener(new SyncClickListener(this, position));

		starView.setAlpha(node.starred ? 1.0f : 0.25f);
		starView.setOnClickListener(new StarClickListener(this, position));
	}

	final SyncFolderTreeView owner;
}
