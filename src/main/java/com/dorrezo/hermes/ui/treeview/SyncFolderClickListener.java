package com.dorrezo.hermes.ui.treeview;

/**
 * A row click switches the folder's auto-sync, as its checkbox does.
 */
class SyncFolderClickListener implements ItemClickListener {

	SyncFolderClickListener(SyncFolderTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(int position) {
		owner.toggleSync(position);
	}

	final SyncFolderTreeView owner;
}
