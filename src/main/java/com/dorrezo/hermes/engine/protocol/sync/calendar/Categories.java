package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The Categories element (CAL): a list of Category. */
public final class Categories extends CompositeElement {

	public final Category[] items;

	private Categories(Category[] items) {
		this.items = items;
		addChild(items);
	}

	/** Null for a null array. */
	public static Categories of(Category[] items) {
		return items != null ? new Categories(items) : null;
	}

	/** Reads every Category child, in order; other children are skipped. */
	public static Categories parse(org.kxml2.kdom.Element node) {
		List<Category> list = new ArrayList<Category>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Category".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				list.add(Category.parse((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new Categories(list.toArray(new Category[list.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Categories";
	}
}
