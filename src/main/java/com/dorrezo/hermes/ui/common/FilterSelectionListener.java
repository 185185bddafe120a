/*
 * Copies the spinner position chosen in a filter dialog into its selectedOption, which Select
 * later reports. When nothing is selected, the last value is kept.
 */
package com.dorrezo.hermes.ui.common;

import android.view.View;
import android.widget.AdapterView;

class FilterSelectionListener implements AdapterView.OnItemSelectedListener {

	final FilterDialog dialog;
	
	FilterSelectionListener(FilterDialog categoryFilter) {
		dialog = categoryFilter;
	}
	
	@Override
	public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
		dialog.selectedOption = position;
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {
		
	}
}
