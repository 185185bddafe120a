package com.dorrezo.hermes.ui.mail;

import android.view.View;

/**
 * Unchecks every row of the list in edit mode.
 */
class EditModeUnselectAllListener implements View.OnClickListener {
	final EditModeBar bar;

	EditModeUnselectAllListener(EditModeBar bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(View v) {
		MainView.MailListView listView = bar.view.listView;
		for (int i = 0; i < listView.getCount(); i++) {
			listView.setItemChecked(i, false);
		}
		bar.selectedItems.clear();
		bar.hasSelection = false;
		bar.updateSelectionState(0);
	}
}
