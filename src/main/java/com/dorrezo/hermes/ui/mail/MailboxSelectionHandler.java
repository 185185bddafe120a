/*
 * Filter dialog listener that stores the chosen sort index and query on the main view before it
 * posts a SearchResultRunnable to the view's handler, so that runnable sees both values.
 * Cancelling changes nothing.
 */
package com.dorrezo.hermes.ui.mail;

import com.dorrezo.hermes.ui.common.FilterDialogListener;

class MailboxSelectionHandler implements FilterDialogListener {
	
	/**
	 * Reference to the view
	 */
	final MainView view;

	/**
	 * The constructor
	 * @param view
	 */
	MailboxSelectionHandler(MainView view) {
		this.view = view;
	}
	
    @Override
    public void onFilterSelect(int selected, String query) {
        view.sortSelection = selected;
        view.searchQuery = query;
        view.handler.post(new SearchResultRunnable(this));
    }

	@Override
	public void onFilterCancel() {
	}
}
