package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/** The Recurrence element (TASKS). Parts are written in field order. */
public final class TaskRecurrence extends CompositeElement {

	public TextElement type;
	public TextElement start;
	public TextElement until;
	public TextElement occurrences;
	public TextElement interval;
	public TextElement dayOfWeek;
	public TextElement dayOfMonth;
	public TextElement weekOfMonth;
	public TextElement monthOfYear;
	public TextElement regenerate;
	public TextElement deadOccur;

	private TaskRecurrence() {
	}

	private TaskRecurrence addParts() {
		addChild(type);
		addChild(start);
		addChild(until);
		addChild(occurrences);
		addChild(interval);
		addChild(dayOfWeek);
		addChild(dayOfMonth);
		addChild(weekOfMonth);
		addChild(monthOfYear);
		addChild(regenerate);
		addChild(deadOccur);
		return this;
	}

	public static TaskRecurrence create(String type, String occurrences, String interval, String dayOfWeek, String dayOfMonth, String weekOfMonth, String monthOfYear, String start, String until, String deadOccur, String regenerate) {
		if (type == null) {
			System.err.println(String.format("Required: Recurrence_Type[%s]", type));
			return null;
		}
		TaskRecurrence e = new TaskRecurrence();
		e.type = TextElement.of(Namespace.TASKS, "Recurrence_Type", type);
		e.occurrences = TextElement.of(Namespace.TASKS, "Recurrence_Occurrences", occurrences);
		e.interval = TextElement.of(Namespace.TASKS, "Recurrence_Interval", interval);
		e.dayOfWeek = TextElement.of(Namespace.TASKS, "Recurrence_DayOfWeek", dayOfWeek);
		e.dayOfMonth = TextElement.of(Namespace.TASKS, "Recurrence_DayOfMonth", dayOfMonth);
		e.weekOfMonth = TextElement.of(Namespace.TASKS, "Recurrence_WeekOfMonth", weekOfMonth);
		e.monthOfYear = TextElement.of(Namespace.TASKS, "Recurrence_MonthOfYear", monthOfYear);
		e.start = TextElement.of(Namespace.TASKS, "Recurrence_Start", start);
		e.until = TextElement.of(Namespace.TASKS, "Recurrence_Until", until);
		e.deadOccur = TextElement.of(Namespace.TASKS, "Recurrence_DeadOccur", deadOccur);
		e.regenerate = TextElement.of(Namespace.TASKS, "Recurrence_Regenerate", regenerate);
		return e.addParts();
	}

	/** Reads the known parts by tag; unknown children are skipped. */
	public static TaskRecurrence parse(org.kxml2.kdom.Element node) {
		TaskRecurrence e = new TaskRecurrence();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Recurrence_Type")) {
				e.type = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("Recurrence_Start")) {
				e.start = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("Recurrence_Until")) {
				e.until = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("Recurrence_Occurrences")) {
				e.occurrences = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("Recurrence_Interval")) {
				e.interval = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("Recurrence_DayOfWeek")) {
				e.dayOfWeek = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("Recurrence_DayOfMonth")) {
				e.dayOfMonth = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("Recurrence_WeekOfMonth")) {
				e.weekOfMonth = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("Recurrence_MonthOfYear")) {
				e.monthOfYear = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("Recurrence_Regenerate")) {
				e.regenerate = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("Recurrence_DeadOccur")) {
				e.deadOccur = TextElement.parse(Namespace.TASKS, child);
			}
		}
		return e.addParts();
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "Recurrence";
	}
}
