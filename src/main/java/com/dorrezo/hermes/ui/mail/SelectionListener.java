package com.dorrezo.hermes.ui.mail;

/**
 * an interface to notify if the selection is changed.
 */
public interface SelectionListener {
	/**
	 * Called whenever the selection changes, with both values supplied by the notifier.
	 */
	public void onSelectionChanged(int count, int maxLength);
}
