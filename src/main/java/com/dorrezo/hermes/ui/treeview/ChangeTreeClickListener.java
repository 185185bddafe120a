/*
 * On a tree row tap, passes the owner, the value 2 and the tapped FolderNode's row id to
 * ErrorMessages.show, then finishes the owner.
 */
package com.dorrezo.hermes.ui.treeview;

import com.dorrezo.hermes.ui.ErrorMessages;

class ChangeTreeClickListener implements ItemClickListener {
  ChangeTreeClickListener(ChangeFolderTreeView owner) {
	  this.owner = owner;
  }
  
  @Override
  public void onItemClick(int position) {

    FolderNode node = (FolderNode) owner.listView.getNode(position);
    
	ErrorMessages.show(owner, 2, node.rowId);
    
    owner.finish();
  }

  final ChangeFolderTreeView owner;
}
