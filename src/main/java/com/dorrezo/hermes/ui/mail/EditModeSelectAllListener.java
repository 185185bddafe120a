package com.dorrezo.hermes.ui.mail;

import android.view.View;

/**
 * Checks every row of the list in edit mode.
 */
class EditModeSelectAllListener implements View.OnClickListener {
	final EditModeBar bar;

	EditModeSelectAllListener(EditModeBar bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(View v) {
		MainView.MailListView listView = bar.view.listView;
		int count = listView.getCount();
		bar.selectedItems.clear();
		for (int i = 0; i < count; i++) {
			listView.setItemChecked(i, true);
			bar.selectedItems.add(Long.valueOf(listView.getItemIdAtPosition(i)));
		}
		bar.hasSelection = true;
		bar.updateSelectionState(count);
	}
}
