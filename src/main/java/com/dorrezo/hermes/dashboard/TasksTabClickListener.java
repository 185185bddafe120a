/*
 * Click listener that forwards any click to the dashboard's openScreen with index 2.
 */
package com.dorrezo.hermes.dashboard;

import android.view.View;

class TasksTabClickListener implements View.OnClickListener {
	
	final MoxierDashBoard board;
	
	TasksTabClickListener(MoxierDashBoard board) {
		this.board = board;
	}

		
    @Override
	public void onClick(View view) {
        board.openScreen(2);
	}
}
