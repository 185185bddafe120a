/*
 * Picks a move destination from the folder tree. The source folder arrives as FolderRowId in the
 * launching intent and defaults to -1 when it is absent. Tapping it or a special folder shows an
 * alert; any other folder finishes the screen with its row id and the passed-through shared
 * bundle.
 */
package com.dorrezo.hermes.ui.treeview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.FolderHelper;

class MoveFolderClickListener implements ItemClickListener {

  MoveFolderClickListener(MoveMailFolderTreeView owner) {
  	this.owner = owner;
  }
  
  @Override
  public void onItemClick(int position) {
    FolderNode node = (FolderNode) owner.listView.getNode(position);
    long excluded_folder = owner.getIntent().getLongExtra(
        "FolderRowId", -1L);

    // Cannot be moved to special folders or to the source folder
    if (!FolderHelper.isNotSpecialFolder(node.folderType) || (node.rowId == excluded_folder)) {
      new AlertDialog.Builder(owner).setIcon(
          android.R.drawable.ic_dialog_alert).setPositiveButton(
          android.R.string.ok, null).setMessage(R.string.move_alert).create()
          .show();
      return;
    }

    Intent data = new Intent();
    data.putExtra("FolderRowId", node.rowId);
    data.putExtra("KEY_SHARED_DATA", owner.getIntent().getBundleExtra("KEY_SHARED_DATA"));
    // The result goes to the hosting parent activity when there is one, and is also set here.
    if (owner.getParent() == null)
    	owner.setResult(Activity.RESULT_OK, data);
    else
    	owner.getParent().setResult(Activity.RESULT_OK, data);
    owner.setResult(Activity.RESULT_OK, data);
    
    owner.finish();
  }
  
  final MoveMailFolderTreeView owner;
}
