/*
 * Installs a freshly loaded event list into an AgendaFragment and flags it for remeasure, redraw
 * and selection update. It then recalculates, notifies the activity and invalidates.
 */
package com.dorrezo.hermes.ui.calendar;

import java.util.ArrayList;

class ArrayAssignRunnable implements Runnable {
	final ArrayList items;
	final AgendaFragment view;

	ArrayAssignRunnable(AgendaFragment agenda, ArrayList itemsIn) {
		view = agenda;
		items = itemsIn;
	}

	@Override
	public void run() {
		view.events = items;
		view.needsRemeasure = true;
		view.needsRedraw = true;
		view.needsSelectionUpdate = true;
		view.recalculate();
		view.activity.onEventsChanged();
		view.invalidate();
	}
}
