/*
 * On a row tap, fetches that row's FolderNode from the owner's list, passes its row id to
 * ErrorMessages.show, then finishes the owner.
 */
package com.dorrezo.hermes.ui.treeview;

import com.dorrezo.hermes.ui.ErrorMessages;

class ChangeFavoriteClickListener implements ItemClickListener {
	
	ChangeFavoriteClickListener(ChangeFolderFavoriteView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(int position) {

		FolderNode node = (FolderNode) owner.listView.getNode(position);
		
		ErrorMessages.show(owner, 2, node.rowId);
		
		owner.finish();
	}

	final ChangeFolderFavoriteView owner;
}
