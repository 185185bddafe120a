/*
 * Ends the current app process immediately when run.
 */
package com.dorrezo.hermes.ui.calendar;

class ProcessKillRunnable implements Runnable {
	final AgendaFragment view;

	ProcessKillRunnable(AgendaFragment agenda) {
		view = agenda;
	}

	@Override
	public void run() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
