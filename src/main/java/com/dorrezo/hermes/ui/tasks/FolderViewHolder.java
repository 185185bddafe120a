/*
 * Caches a folder row's icon, name and sync icon views for FolderListAdapter.
 */
package com.dorrezo.hermes.ui.tasks;

import android.widget.ImageView;
import android.widget.TextView;

class FolderViewHolder {
	public ImageView folderIcon;
	public TextView folderText;
	public ImageView syncIcon;
}
