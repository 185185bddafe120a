/*
 * Click handler for a row's expand icon that asks the adapter to toggle expansion of the row at
 * its bound position.
 */
package com.dorrezo.hermes.ui.treeview;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {
	
	ExpandClickListener(FolderListAdapter owner, int position) {
		
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		owner.toggleExpand(position);
	}
	
	final FolderListAdapter owner;
	final int position;
}
