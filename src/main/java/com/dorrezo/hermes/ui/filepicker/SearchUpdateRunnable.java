package com.dorrezo.hermes.ui.filepicker;

/**
 * Shows the results found so far and the search state.
 */
class SearchUpdateRunnable implements Runnable {

	final FPSearchView searchView;

	SearchUpdateRunnable(FPSearchView searchView) {
		this.searchView = searchView;
	}

	public void run() {
		searchView.resultAdapter.publish();
		searchView.updateState();
	}
}
