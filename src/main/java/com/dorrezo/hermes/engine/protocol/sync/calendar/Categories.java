package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The Categories element (CAL; EMAIL for the subclass of the Email page): a list of Category. */
public class Categories extends CompositeElement {

	public final Category[] items;

	private final Namespace namespace;

	private Categories(Category[] items) {
		this(items, Namespace.CAL);
	}

	protected Categories(Category[] items, Namespace namespace) {
		this.items = items;
		this.namespace = namespace;
		addChild(items);
	}

	/** Null for a null array. */
	public static Categories of(Category[] items) {
		return items != null ? new Categories(items) : null;
	}

	public static Categories parse(org.kxml2.kdom.Element node) {
		return new Categories(parseItems(node, Namespace.CAL));
	}

	/** Reads every Category child, in order, as a Category of the namespace; other children are skipped. */
	protected static Category[] parseItems(org.kxml2.kdom.Element node, Namespace namespace) {
		List<Category> list = new ArrayList<Category>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Category".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				list.add(new Category(textOf((org.kxml2.kdom.Element) node.getChild(i)), namespace));
			}
		}
		return list.toArray(new Category[list.size()]);
	}

	@Override
	public Namespace getNamespace() {
		return namespace;
	}

	@Override
	public String getName() {
		return "Categories";
	}
}
