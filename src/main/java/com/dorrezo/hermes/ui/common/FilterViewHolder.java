/*
 * Caches a filter row's check box and name view, built once per inflated row.
 */
package com.dorrezo.hermes.ui.common;

import android.widget.CheckBox;
import android.widget.TextView;

class FilterViewHolder {

	public CheckBox checkBox;
	public TextView nameView;
	final FilterAdapter owner;
	
	FilterViewHolder(FilterAdapter adapter) {
		owner = adapter;
	}
}
