/*
 * Cancelling an agenda dialog does nothing beyond closing it.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.DialogInterface;

class EventCancelListener implements DialogInterface.OnCancelListener {
	final AgendaFragment view;

	EventCancelListener(AgendaFragment agendaFrag) {
		view = agendaFrag;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
