package com.dorrezo.hermes.ui.calendar;

/**
 * A calendar's name, account and display color, tied to its composer.
 */
public class CalendarEntry {

    final AttendeeComposer owner;
    
    public String name;

    public String account;

    public int color;

	public CalendarEntry(AttendeeComposer owner, String name, String account, int color) {
		this.owner = owner;
		this.name = name;
		this.account = account;
		this.color = color;
	}

}
