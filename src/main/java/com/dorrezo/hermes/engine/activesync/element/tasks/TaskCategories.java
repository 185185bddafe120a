package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The Categories element (TASKS): a list of Category. */
public final class TaskCategories extends CompositeElement {

	public final TaskCategory[] items;

	private TaskCategories(TaskCategory[] items) {
		this.items = items;
		addChild(items);
	}

	/** Null for a null array. */
	public static TaskCategories of(TaskCategory[] items) {
		return items != null ? new TaskCategories(items) : null;
	}

	/** Reads every Category child, in order; other children are skipped. */
	public static TaskCategories parse(org.kxml2.kdom.Element node) {
		List<TaskCategory> list = new ArrayList<TaskCategory>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Category".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				list.add(TaskCategory.parse((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new TaskCategories(list.toArray(new TaskCategory[list.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "Categories";
	}
}
