/*
 * Runnable that shows the dashboard's sync toast for tab index 1.
 */
package com.dorrezo.hermes.dashboard;

class InitialTabRunnable implements Runnable {
	final MoxierDashBoard board;

	InitialTabRunnable(MoxierDashBoard board) {
		this.board = board;
	}

	@Override
	public void run() {
		board.showSyncToast(1);
	}
}
