/*
 * Relays every view mode change to the activity's toggleFullscreen and ignores the mode number it
 * receives.
 */
package com.dorrezo.hermes.smime;

import com.dorrezo.hermes.viewer.ui.ViewModeCallback;

class ViewModeChangeListener implements ViewModeCallback {
	final SMimeViewActivity activity;
	
	ViewModeChangeListener(SMimeViewActivity smimeviewactivity) {
		activity = smimeviewactivity;
	}

	@Override
	public void onModeChanged(int i) {
		activity.toggleFullscreen();
	}
}
