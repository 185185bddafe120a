package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The Children element (CONTACTS): a list of Child. */
public final class Children extends CompositeElement {

	public final Child[] items;

	private Children(Child[] items) {
		this.items = items;
		addChild(items);
	}

	/** Null for a null array. */
	public static Children of(Child[] items) {
		return items != null ? new Children(items) : null;
	}

	/** Reads every Child child, in order; other children are skipped. */
	public static Children fromRecord(org.kxml2.kdom.Element node) {
		List<Child> list = new ArrayList<Child>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Child".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				list.add(Child.fromRecord((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new Children(list.toArray(new Child[list.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Children";
	}
}
