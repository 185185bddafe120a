package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/**
 * The Recurrence element (CAL; the same element in the EMAIL namespace for the subclass of a
 * MeetingRequest). Parts are written in field order.
 */
public class Recurrence extends CompositeElement {

	public TextElement type;
	public TextElement until;
	public TextElement occurrences;
	public TextElement interval;
	public TextElement dayOfWeek;
	public TextElement dayOfMonth;
	public TextElement weekOfMonth;
	public TextElement monthOfYear;

	private final Namespace namespace;

	private Recurrence() {
		this(Namespace.CAL);
	}

	protected Recurrence(Namespace namespace) {
		this.namespace = namespace;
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

	public static Recurrence create(String type, String occurrences, String interval, String dayOfWeek, String dayOfMonth, String weekOfMonth, String monthOfYear, String until) {
		if (type == null) {
			System.err.println(String.format("Required: Recurrence_Type[%s]", type));
			return null;
		}
		Recurrence e = new Recurrence();
		e.type = TextElement.of(Namespace.CAL, "Recurrence_Type", type);
		e.occurrences = TextElement.of(Namespace.CAL, "Recurrence_Occurrences", occurrences);
		e.interval = TextElement.of(Namespace.CAL, "Recurrence_Interval", interval);
		e.dayOfWeek = TextElement.of(Namespace.CAL, "Recurrence_DayOfWeek", dayOfWeek);
		e.dayOfMonth = TextElement.of(Namespace.CAL, "Recurrence_DayOfMonth", dayOfMonth);
		e.weekOfMonth = TextElement.of(Namespace.CAL, "Recurrence_WeekOfMonth", weekOfMonth);
		e.monthOfYear = TextElement.of(Namespace.CAL, "Recurrence_MonthOfYear", monthOfYear);
		e.until = TextElement.of(Namespace.CAL, "Recurrence_Until", until);
		return e.addParts();
	}

	public static Recurrence parse(org.kxml2.kdom.Element node) {
		return parse(node, new Recurrence());
	}

	/** Reads the known parts into e by tag; unknown children are skipped. */
	protected static Recurrence parse(org.kxml2.kdom.Element node, Recurrence e) {
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Recurrence_Type")) {
				e.type = TextElement.parse(e.namespace, child);
			} else if (name.equals("Recurrence_Until")) {
				e.until = TextElement.parse(e.namespace, child);
			} else if (name.equals("Recurrence_Occurrences")) {
				e.occurrences = TextElement.parse(e.namespace, child);
			} else if (name.equals("Recurrence_Interval")) {
				e.interval = TextElement.parse(e.namespace, child);
			} else if (name.equals("Recurrence_DayOfWeek")) {
				e.dayOfWeek = TextElement.parse(e.namespace, child);
			} else if (name.equals("Recurrence_DayOfMonth")) {
				e.dayOfMonth = TextElement.parse(e.namespace, child);
			} else if (name.equals("Recurrence_WeekOfMonth")) {
				e.weekOfMonth = TextElement.parse(e.namespace, child);
			} else if (name.equals("Recurrence_MonthOfYear")) {
				e.monthOfYear = TextElement.parse(e.namespace, child);
			}
		}
		return e.addParts();
	}

	@Override
	public Namespace getNamespace() {
		return namespace;
	}

	@Override
	public String getName() {
		return "Recurrence";
	}
}
