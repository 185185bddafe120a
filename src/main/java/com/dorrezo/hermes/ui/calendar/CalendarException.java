/*
 * Checked exception whose toString returns just its stored message text.
 */
package com.dorrezo.hermes.ui.calendar;

class CalendarException extends Exception {
	@Override
	public String toString() {
		return message;
	}

	public CalendarException(String message) {
		this.message = message;
	}

	private String message;
}
