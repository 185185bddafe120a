/*
 * Click handler for a whole row that forwards its bound position to the list view's item click
 * listener.
 */
package com.dorrezo.hermes.ui.treeview;

import android.view.View;

class RowClickListener implements View.OnClickListener {
	
	RowClickListener(FolderListAdapter owner, int position) {
		
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		owner.owner.itemClickListener.onItemClick(position);
    }
	
	final FolderListAdapter owner;
	final int position;
}
