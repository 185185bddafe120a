package com.dorrezo.hermes.ui.treeview;

/**
 * Folder tree of the change folder screen; a click opens that mail folder.
 */
public class ChangeFolderTreeView extends FolderPickerView {

	public ChangeFolderTreeView() {
		super(false);
	}

	@Override
	ItemViewBinder createViewBinder() {
		return new ChangeTreeViewBinder(this);
	}

	@Override
	ItemClickListener createClickListener() {
		return new ChangeTreeClickListener(this);
	}
}
