/*
 * Click handler for a row's sync control that asks the binder's owner to toggle sync at the bound
 * position.
 */
package com.dorrezo.hermes.ui.treeview;

import android.view.View;

class SyncClickListener implements View.OnClickListener{
	
	SyncClickListener(SyncFolderViewBinder owner, int position) {
		
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		owner.owner.toggleSync(position);
	}
	
	final SyncFolderViewBinder owner;
	final int position;
}
