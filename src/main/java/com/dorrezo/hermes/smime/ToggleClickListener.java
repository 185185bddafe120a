/*
 * On each click, flips the activity's detail panel by passing the opposite of isDetailShown to
 * flipDetail.
 */
package com.dorrezo.hermes.smime;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
	final SMimeViewActivity activity;
	
	ToggleClickListener(SMimeViewActivity smimeviewactivity) {
		activity = smimeviewactivity;
	}

	@Override
	public void onClick(View view) {
		if (activity.isDetailShown()) {
			activity.flipDetail(false);
		} else {
			activity.flipDetail(true);
		}
	}
}
