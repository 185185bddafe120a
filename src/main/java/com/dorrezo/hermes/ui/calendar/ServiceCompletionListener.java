/*
 * Adapts a filter dialog to EventActions: any selection calls onChoiceSelected, ignoring index and
 * value; cancelling does nothing.
 */
package com.dorrezo.hermes.ui.calendar;

import com.dorrezo.hermes.ui.common.FilterDialogListener;

final class ServiceCompletionListener implements FilterDialogListener {

	final EventActions owner;
	
	ServiceCompletionListener(EventActions owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFilterSelect(int index, String value) {
		owner.onChoiceSelected();
	}

	@Override
	public void onFilterCancel() {

	}
}
