/*
 * Click listener that forwards any click to the dashboard's openScreen with index 0.
 */
package com.dorrezo.hermes.dashboard;

import android.view.View;

class MailTabClickListener implements View.OnClickListener {
	
	final MoxierDashBoard board;
	
	MailTabClickListener(MoxierDashBoard board) {
		this.board = board;
	}

		
    @Override
	public void onClick(View view) {
        board.openScreen(0);
	}
}
