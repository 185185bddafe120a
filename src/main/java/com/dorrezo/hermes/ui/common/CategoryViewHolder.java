/*
 * Caches a category row's check box, name and colour views, so the adapter looks them up only once
 * per inflated row.
 */
package com.dorrezo.hermes.ui.common;

import android.widget.CheckBox;
import android.widget.TextView;

class CategoryViewHolder {

	public CheckBox checkBox;
	public TextView nameView;
	public CategoryColorView colorView;
	final CategoryAdapter owner;
	
	CategoryViewHolder(CategoryAdapter adapter) {
		owner = adapter;
	}
}
