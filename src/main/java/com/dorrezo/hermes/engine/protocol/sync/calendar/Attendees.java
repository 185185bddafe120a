package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The Attendees element (CAL): a list of Attendee. */
public final class Attendees extends CompositeElement {

	public final Attendee[] items;

	private Attendees(Attendee[] items) {
		this.items = items;
		addChild(items);
	}

	/** Null for a null array. */
	public static Attendees of(Attendee[] items) {
		return items != null ? new Attendees(items) : null;
	}

	/** Reads every Attendee child, in order; other children are skipped. */
	public static Attendees parse(org.kxml2.kdom.Element node) {
		List<Attendee> list = new ArrayList<Attendee>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Attendee".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				list.add(Attendee.parse((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new Attendees(list.toArray(new Attendee[list.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Attendees";
	}
}
