package com.dorrezo.hermes.ui.mail;

/**
 * Told when the body view enters or leaves full screen.
 */
public interface HeaderListener {
	void onFullScreenChanged(boolean fullScreen);
}
