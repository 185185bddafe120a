/*
 * Fills the extra fields of one folder tree row: it shows the node's unread count as a badge when
 * positive and shows the star mark only for starred nodes.
 */
package com.dorrezo.hermes.ui.treeview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.hermes.R;

class ChangeTreeViewBinder implements ItemViewBinder {

  ChangeTreeViewBinder(ChangeFolderTreeView owner) {
	this.owner = owner;
  }
  
  @Override
  public void bindView(int position, View layout, ViewGroup parent) {
    TextView folderNameView = (TextView) layout.findViewById(R.id.widget1);
    ImageView starMarkView = (ImageView) layout.findViewById(R.id.widget2);
    TextView unreadCountView = (TextView) layout.findViewById(R.id.badge);

    // Set unread count information
    FolderNode node = (FolderNode) owner.listView.getNode(position);
    int unreadCount = node.unreadCount;

    // A count of 0 or less removes the badge with GONE; for example, 12 unread shows "12".
    if (unreadCount > 0) {
      unreadCountView.setVisibility(View.VISIBLE);
      unreadCountView.setText(String.valueOf(unreadCount));
    } else {
      unreadCountView.setVisibility(View.GONE);
    }

    // Set star mark information
    if (node.starred) {
      starMarkView.setVisibility(View.VISIBLE);
    } else {
      starMarkView.setVisibility(View.INVISIBLE);
    }
  }
  
  final ChangeFolderTreeView owner;
}
