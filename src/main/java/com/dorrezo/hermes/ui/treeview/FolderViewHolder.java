package com.dorrezo.hermes.ui.treeview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds references to the views of a folder row.
 */
class FolderViewHolder {

	/**
	 * Cached in the row's tag so that recycled rows skip the findViewById lookups.
	 */
	ImageView expandIcon;
	
	TextView nameView;
	
	ImageView folderIcon;
	
	View	trailingView;
		
};
