package com.dorrezo.hermes.ui.treeview;

/**
 * Starred folders of the change folder screen; a click opens that mail folder.
 */
public class ChangeFolderFavoriteView extends FolderPickerView {

	public ChangeFolderFavoriteView() {
		super(true);
	}

	@Override
	ItemViewBinder createViewBinder() {
		return new ChangeFavoriteViewBinder(this);
	}

	@Override
	ItemClickListener createClickListener() {
		return new ChangeFavoriteClickListener(this);
	}
}
