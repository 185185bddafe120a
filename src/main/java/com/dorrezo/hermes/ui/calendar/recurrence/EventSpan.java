/*
 * Holds one event's start and end millis plus a selection flag, which construction sets to true.
 */
package com.dorrezo.hermes.ui.calendar.recurrence;

public class EventSpan {

	public long startTime;
	public long endTime;
	public long eventId;
	public boolean selected;

	public EventSpan(long eventId, long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.eventId = eventId;
		selected = true;
	}

}
