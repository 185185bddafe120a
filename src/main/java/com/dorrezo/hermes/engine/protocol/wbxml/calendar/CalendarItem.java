package com.dorrezo.hermes.engine.protocol.wbxml.calendar;

import com.dorrezo.hermes.engine.protocol.element.CodeElement;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/** The MeetingRequest of an email (parsed from responses only). */
public final class CalendarItem extends CompositeElement {

	public CodeElement allDayEvent;
	public TextElement startTime;
	public TextElement dtStamp;
	public TextElement endTime;
	public TextElement instanceType;
	public TextElement location;
	public TextElement organizer;
	public TextElement recurrenceId;
	public TextElement reminder;
	public CodeElement responseRequested;
	public RecurrenceList recurrenceList;
	public TextElement sensitivity;
	public TextElement busyStatus;
	public TextElement timeZone;
	public TextElement globalObjId;

	private CalendarItem() {
	}

	public static CalendarItem parse(org.kxml2.kdom.Element node) {
		CalendarItem c = new CalendarItem();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("AllDayEvent")) {
				c.allDayEvent = CodeElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("StartTime")) {
				c.startTime = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("DTStamp")) {
				c.dtStamp = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("EndTime")) {
				c.endTime = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("InstanceType")) {
				c.instanceType = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Location")) {
				c.location = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Organizer")) {
				c.organizer = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("RecurrenceId")) {
				c.recurrenceId = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Reminder")) {
				c.reminder = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("ResponseRequested")) {
				c.responseRequested = CodeElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Recurrences")) {
				c.recurrenceList = RecurrenceList.parse(child);
			} else if (name.equals("Sensitivity")) {
				c.sensitivity = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("BusyStatus")) {
				c.busyStatus = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("TimeZone")) {
				c.timeZone = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("GlobalObjId")) {
				c.globalObjId = TextElement.parse(Namespace.EMAIL, child);
			}
		}
		return c;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.EMAIL;
	}

	@Override
	public String getName() {
		return "MeetingRequest";
	}
}
