/*
 * Dialog button listener that calls startLoad(true) on its owner's board, which runs
 * disableProfiles in a LoadTask.
 */
package com.dorrezo.hermes.dashboard;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener {
	
	final ProfileToggleListener owner;
	
	ReloadClickListener(ProfileToggleListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.board.startLoad(true);
	}
}
