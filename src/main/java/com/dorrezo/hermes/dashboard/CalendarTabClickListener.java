/*
 * Click listener that forwards any click, whatever view it came from, to the dashboard's
 * openScreen with index 1.
 */
package com.dorrezo.hermes.dashboard;

import android.view.View;

class CalendarTabClickListener implements View.OnClickListener {
	
	final MoxierDashBoard board;
	
	CalendarTabClickListener(MoxierDashBoard board) {
		this.board = board;
	}

		
    @Override
	public void onClick(View view) {
        board.openScreen(1);
	}
}
