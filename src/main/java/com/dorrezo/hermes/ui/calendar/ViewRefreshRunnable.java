/*
 * Calls refresh on the given agenda fragment each time it runs.
 */
package com.dorrezo.hermes.ui.calendar;

class ViewRefreshRunnable implements Runnable {
	final AgendaFragment view;

	ViewRefreshRunnable(AgendaFragment agenda) {
		view = agenda;
	}

	@Override
	public void run() {
		view.refresh();
	}
}
