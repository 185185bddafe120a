/*
 * Runnable that shows the dashboard's sync toast for the tab index given at construction.
 */
package com.dorrezo.hermes.dashboard;

class DelayedTabRunnable implements Runnable {
	final MoxierDashBoard board;
	final int tabIndex;

	DelayedTabRunnable(MoxierDashBoard board, int tabIndex) {
		this.board = board;
		this.tabIndex = tabIndex;
	}

	@Override
	public void run() {
		board.showSyncToast(tabIndex);
	}
}
