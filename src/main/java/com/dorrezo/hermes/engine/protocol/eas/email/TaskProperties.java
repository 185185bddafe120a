package com.dorrezo.hermes.engine.protocol.eas.email;

import com.dorrezo.hermes.engine.protocol.element.CodeElement;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/**
 * The Flag of an email (a follow-up flag). Status, FlagType and CompleteTime are Email elements;
 * the dates, reminder and subject are Tasks elements. An empty Flag clears the flag.
 */
public final class TaskProperties extends CompositeElement {

	public TextElement subject;
	/** FlagStatus: 0 cleared, 1 complete, 2 active. */
	public TextElement status;
	public TextElement flagType;
	public TextElement dateCompleted;
	public TextElement completeTime;
	public TextElement startDate;
	public TextElement dueDate;
	public TextElement utcStartDate;
	/** UTCDueDate. */
	public TextElement utcEndDate;
	public CodeElement reminderSet;
	public TextElement reminderTime;
	public TextElement ordinalDate;
	public TextElement subOrdinalDate;

	private TaskProperties() {
	}

	private TaskProperties addParts() {
		addChild(subject);
		addChild(status);
		addChild(flagType);
		addChild(dateCompleted);
		addChild(completeTime);
		addChild(startDate);
		addChild(dueDate);
		addChild(utcStartDate);
		addChild(utcEndDate);
		addChild(reminderSet);
		addChild(reminderTime);
		addChild(ordinalDate);
		addChild(subOrdinalDate);
		return this;
	}

	public static TaskProperties of(String subject, String flagStatus, String flagType, String dateCompleted,
			String completeTime, String startDate, String dueDate, String utcStartDate, String utcDueDate,
			String reminderSet, String reminderTime, String ordinalDate, String subOrdinalDate) {
		TaskProperties t = new TaskProperties();
		t.subject = TextElement.of(Namespace.TASKS, "Subject", subject);
		t.status = TextElement.of(Namespace.EMAIL, "FlagStatus", flagStatus);
		t.flagType = TextElement.of(Namespace.EMAIL, "FlagType", flagType);
		t.dateCompleted = TextElement.of(Namespace.TASKS, "DateCompleted", dateCompleted);
		t.completeTime = TextElement.of(Namespace.EMAIL, "CompleteTime", completeTime);
		t.startDate = TextElement.of(Namespace.TASKS, "StartDate", startDate);
		t.dueDate = TextElement.of(Namespace.TASKS, "DueDate", dueDate);
		t.utcStartDate = TextElement.of(Namespace.TASKS, "UTCStartDate", utcStartDate);
		t.utcEndDate = TextElement.of(Namespace.TASKS, "UTCDueDate", utcDueDate);
		t.reminderSet = CodeElement.of(Namespace.TASKS, "ReminderSet", reminderSet);
		t.reminderTime = TextElement.of(Namespace.TASKS, "ReminderTime", reminderTime);
		t.ordinalDate = TextElement.of(Namespace.TASKS, "OrdinalDate", ordinalDate);
		t.subOrdinalDate = TextElement.of(Namespace.TASKS, "SubOrdinalDate", subOrdinalDate);
		return t.addParts();
	}

	/** A Flag without content: clears the message's flag. */
	public static TaskProperties empty() {
		return new TaskProperties();
	}

	public static TaskProperties parse(org.kxml2.kdom.Element node) {
		TaskProperties t = new TaskProperties();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Subject")) {
				t.subject = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("FlagStatus")) {
				t.status = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("FlagType")) {
				t.flagType = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("DateCompleted")) {
				t.dateCompleted = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("CompleteTime")) {
				t.completeTime = TextElement.parse(Namespace.EMAIL, child);
			} else if (name.equals("StartDate")) {
				t.startDate = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("DueDate")) {
				t.dueDate = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("UTCStartDate")) {
				t.utcStartDate = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("UTCDueDate")) {
				t.utcEndDate = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("ReminderSet")) {
				t.reminderSet = CodeElement.parse(Namespace.TASKS, child);
			} else if (name.equals("ReminderTime")) {
				t.reminderTime = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("OrdinalDate")) {
				t.ordinalDate = TextElement.parse(Namespace.TASKS, child);
			} else if (name.equals("SubOrdinalDate")) {
				t.subOrdinalDate = TextElement.parse(Namespace.TASKS, child);
			}
		}
		return t.addParts();
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.EMAIL;
	}

	@Override
	public String getName() {
		return "Flag";
	}
}
