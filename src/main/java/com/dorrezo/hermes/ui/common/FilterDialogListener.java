/*
 * Callback for a filter dialog's result: the chosen option with ids, or a cancel.
 */
package com.dorrezo.hermes.ui.common;

public interface FilterDialogListener {
	
	void onFilterSelect(int selectedOption, String selectedIds);
	void onFilterCancel();
	
}
