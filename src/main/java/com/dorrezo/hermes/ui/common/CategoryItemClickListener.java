/*
 * Toggles the checked flag of the tapped category in a filter dialog and refreshes the adapter so
 * the row's check box redraws.
 */
package com.dorrezo.hermes.ui.common;

import android.view.View;
import android.widget.AdapterView;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {

	final FilterDialog dialog;
	
	CategoryItemClickListener(FilterDialog categoryFilter) {
		dialog = categoryFilter;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		CategoryChoice choice = (CategoryChoice) dialog.categories.get(position);
		choice.checked = !choice.checked;
		dialog.categoryAdapter.notifyDataSetChanged();
	}
}
