package com.dorrezo.hermes.dashboard;

import android.view.View;

/**
 * Simple onClick listener to select which tab we want to show
 * 
 *
 */
class TabSelectClickListener implements View.OnClickListener {

	/**
	 * Keeps the dashboard so the selection can be passed on to switchView.
	 */
	final MoxierDashBoard board;
	
	TabSelectClickListener(MoxierDashBoard board) {
		this.board = board;
	}

	/**
	 * Look up which tab view was pressed and pass on the selection to the
	 * main class.
	 * 
	 * 
	 */
	@Override
	public void onClick(View view ) {

		
		// A view that matches no tab leaves -1, and switchView gets -1.
		int newView = -1;

		if (view.equals(board.mailTab)) {
			newView = 0;
		} else if (view.equals(board.calendarTab)) {
			newView = 1;
		} else if (view.equals(board.tasksTab)) {
			newView = 2;
		}
		board.switchView(newView);

	}
}
