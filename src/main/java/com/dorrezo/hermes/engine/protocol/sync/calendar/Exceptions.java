package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The Exceptions element (CAL): a list of Exception. */
public final class Exceptions extends CompositeElement {

	public final ExceptionEntry[] items;

	private Exceptions(ExceptionEntry[] items) {
		this.items = items;
		addChild(items);
	}

	/** Null for a null array. */
	public static Exceptions of(ExceptionEntry[] items) {
		return items != null ? new Exceptions(items) : null;
	}

	/** Reads every Exception child, in order; other children are skipped. */
	public static Exceptions parse(org.kxml2.kdom.Element node) {
		List<ExceptionEntry> list = new ArrayList<ExceptionEntry>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Exception".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				list.add(ExceptionEntry.parse((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new Exceptions(list.toArray(new ExceptionEntry[list.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Exceptions";
	}
}
