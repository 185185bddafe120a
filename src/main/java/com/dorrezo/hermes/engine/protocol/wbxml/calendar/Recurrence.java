package com.dorrezo.hermes.engine.protocol.wbxml.calendar;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/** A Recurrence of an email MeetingRequest (Email page). Parts are written in field order. */
public final class Recurrence extends CompositeElement {

	public TextElement type;
	public TextElement until;
	public TextElement occurrences;
	public TextElement interval;
	public TextElement dayOfWeek;
	public TextElement dayOfMonth;
	public TextElement weekOfMonth;
	public TextElement monthOfYear;

	private Recurrence() {
	}

	private Recurrence addParts() {
		addChild(type);
		addChild(until);
		addChild(occurrences);
		addChild(interval);
		addChild(dayOfWeek);
		addChild(dayOfMonth);
		addChild(weekOfMonth);
		addChild(monthOfYear);
		return this;
	}

	/** Reads the known parts by tag; unknown children are skipped. */
	public static Recurrence parse(org.kxml2.kdom.Element node) {
		Recurrence e = new Recurrence();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Recurrence_Type")) {
				e.type = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Recurrence_Until")) {
				e.until = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Recurrence_Occurrences")) {
				e.occurrences = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Recurrence_Interval")) {
				e.interval = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Recurrence_DayOfWeek")) {
				e.dayOfWeek = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Recurrence_DayOfMonth")) {
				e.dayOfMonth = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Recurrence_WeekOfMonth")) {
				e.weekOfMonth = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("Recurrence_MonthOfYear")) {
				e.monthOfYear = TextElement.parse(Namespace.EMAIL, child);
			}
		}
		return e.addParts();
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.EMAIL;
	}

	@Override
	public String getName() {
		return "Recurrence";
	}
}
