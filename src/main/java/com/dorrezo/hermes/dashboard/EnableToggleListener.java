/*
 * Dialog button listener that turns the dashboard's profile toggle back on through its owner's
 * board, whichever button was pressed.
 */
package com.dorrezo.hermes.dashboard;

import android.content.DialogInterface;

class EnableToggleListener implements DialogInterface.OnClickListener {
	
	final ProfileToggleListener owner;
	
	EnableToggleListener(ProfileToggleListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.board.settingsToggle.setChecked(true);
	}
}
