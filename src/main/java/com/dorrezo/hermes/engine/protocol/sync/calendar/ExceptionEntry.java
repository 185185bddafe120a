package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;
import com.dorrezo.hermes.engine.protocol.element.base.Properties2;

/** One Exception of a recurring event: an occurrence that was changed or deleted. */
public final class ExceptionEntry extends CompositeElement {

	public TextElement deleted;
	public TextElement exceptionStartTime;
	public TextElement allDayEvent;
	public TextElement startTime;
	public TextElement endTime;
	public TextElement dtStamp;
	public TextElement subject;
	public TextElement location;
	public TextElement busyStatus;
	public TextElement reminder;
	public TextElement sensitivity;
	public TextElement meetingStatus;
	public Properties2 body;

	private ExceptionEntry() {
	}

	private ExceptionEntry addParts() {
		addChild(deleted);
		addChild(exceptionStartTime);
		addChild(allDayEvent);
		addChild(startTime);
		addChild(endTime);
		addChild(dtStamp);
		addChild(subject);
		addChild(location);
		addChild(busyStatus);
		addChild(reminder);
		addChild(sensitivity);
		addChild(meetingStatus);
		addChild(body);
		return this;
	}

	/**
	 * Builds an exception from the stored columns; body and bodyType go into an AirSyncBase Body.
	 * The caller passes null for categories, meetingStatus and sensitivity; categories (a list
	 * element in EAS) is not sent.
	 */
	public static ExceptionEntry create(String deleted, String allDayEvent, String body, String bodyType,
			String busyStatus, String categories, String dtStamp, String endTime, String exceptionStartTime,
			String location, String meetingStatus, String reminder, String startTime, String subject,
			String sensitivity) {
		ExceptionEntry e = new ExceptionEntry();
		e.deleted = TextElement.of(Namespace.CAL, "Exception_IsDeleted", deleted);
		e.exceptionStartTime = TextElement.of(Namespace.CAL, "Exception_StartTime", exceptionStartTime);
		e.allDayEvent = TextElement.of(Namespace.CAL, "AllDayEvent", allDayEvent);
		e.startTime = TextElement.of(Namespace.CAL, "StartTime", startTime);
		e.endTime = TextElement.of(Namespace.CAL, "EndTime", endTime);
		e.dtStamp = TextElement.of(Namespace.CAL, "DTStamp", dtStamp);
		e.subject = TextElement.of(Namespace.CAL, "Subject", subject);
		e.location = TextElement.of(Namespace.CAL, "Location", location);
		e.busyStatus = TextElement.of(Namespace.CAL, "BusyStatus", busyStatus);
		e.reminder = TextElement.of(Namespace.CAL, "Reminder_MinsBefore", reminder);
		e.sensitivity = TextElement.of(Namespace.CAL, "Sensitivity", sensitivity);
		e.meetingStatus = TextElement.of(Namespace.CAL, "MeetingStatus", meetingStatus);
		e.body = Properties2.of(bodyType, body);
		return e.addParts();
	}

	public static ExceptionEntry parse(org.kxml2.kdom.Element node) {
		ExceptionEntry e = new ExceptionEntry();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (Properties2.matches(child)) {
				e.body = Properties2.parse(child);
			} else if (name.equals("Exception_IsDeleted")) {
				e.deleted = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("Exception_StartTime")) {
				e.exceptionStartTime = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("AllDayEvent")) {
				e.allDayEvent = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("StartTime")) {
				e.startTime = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("EndTime")) {
				e.endTime = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("DTStamp")) {
				e.dtStamp = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("Subject")) {
				e.subject = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("Location")) {
				e.location = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("BusyStatus")) {
				e.busyStatus = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("Reminder_MinsBefore")) {
				e.reminder = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("Sensitivity")) {
				e.sensitivity = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("MeetingStatus")) {
				e.meetingStatus = TextElement.parse(Namespace.CAL, child);
			}
		}
		return e.addParts();
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Exception";
	}
}
