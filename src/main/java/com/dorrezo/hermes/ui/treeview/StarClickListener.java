/*
 * Click handler for a row's star that asks the binder's owner to toggle the star mark at the bound
 * position.
 */
package com.dorrezo.hermes.ui.treeview;

import android.view.View;

class StarClickListener implements View.OnClickListener {

	StarClickListener(SyncFolderViewBinder owner, int position) {
		
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		owner.owner.toggleStarMark(position);
	}

	final SyncFolderViewBinder owner;
	final int position;
}
