package com.dorrezo.hermes.ui.calendar;

/**
 * An attendee's email, name and type (0/1 required, 2 optional, 3 resource), tied to its composer.
 */
public class CalendarEntry {

    final AttendeeComposer owner;
    
    public String email;

    public String name;

    public int type;

	public CalendarEntry(AttendeeComposer owner, String email, String name, int type) {
		this.owner = owner;
		this.email = email;
		this.name = name;
		this.type = type;
	}

}
