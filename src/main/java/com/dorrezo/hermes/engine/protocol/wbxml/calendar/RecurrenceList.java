package com.dorrezo.hermes.engine.protocol.wbxml.calendar;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The Recurrences element (EMAIL): a list of Recurrence. */
public final class RecurrenceList extends CompositeElement {

	public final Recurrence[] items;

	private RecurrenceList(Recurrence[] items) {
		this.items = items;
		addChild(items);
	}

	/** Reads every Recurrence child, in order; other children are skipped. */
	public static RecurrenceList parse(org.kxml2.kdom.Element node) {
		List<Recurrence> list = new ArrayList<Recurrence>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Recurrence".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				list.add(Recurrence.parse((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new RecurrenceList(list.toArray(new Recurrence[list.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.EMAIL;
	}

	@Override
	public String getName() {
		return "Recurrences";
	}
}
