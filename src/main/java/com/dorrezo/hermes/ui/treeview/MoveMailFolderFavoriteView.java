package com.dorrezo.hermes.ui.treeview;

/**
 * Move target among the starred folders, answering as MoveMailFolderTreeView does.
 */
public class MoveMailFolderFavoriteView extends FolderPickerView {

	public MoveMailFolderFavoriteView() {
		super(true);
	}

	@Override
	ItemViewBinder createViewBinder() {
		return new MoveFavoriteViewBinder(this);
	}

	@Override
	ItemClickListener createClickListener() {
		return new MoveFavoriteClickListener(this);
	}
}
