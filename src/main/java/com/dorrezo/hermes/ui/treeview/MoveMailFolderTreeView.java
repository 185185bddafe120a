package com.dorrezo.hermes.ui.treeview;

/**
 * Move target tree: every mail folder of FILTER_CLAUSE. The chosen folder goes back as FolderRowId with KEY_SHARED_DATA.
 */
public class MoveMailFolderTreeView extends FolderPickerView {

	public MoveMailFolderTreeView() {
		super(false);
	}

	@Override
	ItemViewBinder createViewBinder() {
		return new MoveFolderViewBinder(this);
	}

	@Override
	ItemClickListener createClickListener() {
		return new MoveFolderClickListener(this);
	}
}
