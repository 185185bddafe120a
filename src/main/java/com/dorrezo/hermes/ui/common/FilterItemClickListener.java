/*
 * Toggles the tapped category's checked flag in a category picker dialog and notifies its adapter
 * so the list redraws. The position indexes the dialog's item list directly.
 */
package com.dorrezo.hermes.ui.common;

import android.view.View;
import android.widget.AdapterView;

class FilterItemClickListener implements AdapterView.OnItemClickListener {

	final CategoryPickerDialog dialog;
	
	FilterItemClickListener(CategoryPickerDialog categoryFilter) {
		dialog = categoryFilter;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		CategoryItem item = (CategoryItem) dialog.items.get(position);
		item.checked = !item.checked;
		dialog.adapter.notifyDataSetChanged();
	}
}
