/*
 * Fills the extra fields of one favorites row on the move screen: it shows a positive unread count
 * as a badge and always hides the star mark.
 */
package com.dorrezo.hermes.ui.treeview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.hermes.R;

class MoveFavoriteViewBinder implements ItemViewBinder {
	
	MoveFavoriteViewBinder(MoveMailFolderFavoriteView owner) {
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

		// Zero or negative counts hide the badge with GONE; for example, 5 unread shows "5".
		if (unreadCount > 0) {
			unreadCountView.setVisibility(View.VISIBLE);
			unreadCountView.setText(String.valueOf(unreadCount));
		} else {
			unreadCountView.setVisibility(View.GONE);
		}

		starMarkView.setVisibility(View.GONE);
	}
	
	final MoveMailFolderFavoriteView owner;
}
