package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Category element (TASKS). */
public final class TaskCategory extends StringElement {

	private TaskCategory(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static TaskCategory of(String value) {
		return value != null ? new TaskCategory(value) : null;
	}

	/** Null for a null value. */
	public static TaskCategory create(String value) {
		return value != null ? new TaskCategory(value) : null;
	}

	public static TaskCategory parse(org.kxml2.kdom.Element node) {
		return new TaskCategory(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "Category";
	}
}
