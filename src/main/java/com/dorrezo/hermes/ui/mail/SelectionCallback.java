/*
 * Callback for changes in selection state and for a chosen list position together with its row id.
 */
package com.dorrezo.hermes.ui.mail;

interface SelectionCallback 
{
	void onStateChanged(long selected, boolean preselect, boolean multi);
	void onPositionSelected(int position, long id);
}
