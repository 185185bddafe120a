/*
 * Click listener that forwards any click to the dashboard's openScreen with index 5.
 */
package com.dorrezo.hermes.dashboard;

import android.view.View;

class Tab5ClickListener implements View.OnClickListener {
	
	final MoxierDashBoard board;
	
	Tab5ClickListener(MoxierDashBoard board) {
		this.board = board;
	}

		
    @Override
	public void onClick(View view) {
        board.openScreen(5);
	}
}
