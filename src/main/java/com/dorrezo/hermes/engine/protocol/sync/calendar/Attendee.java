package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/** The Attendee element (CAL). Parts are written in field order. */
public final class Attendee extends CompositeElement {

	public TextElement email;
	public TextElement name;
	public TextElement status;
	public TextElement type;

	private Attendee() {
	}

	private Attendee addParts() {
		addChild(email);
		addChild(name);
		addChild(status);
		addChild(type);
		return this;
	}

	public static Attendee create(String name, String email) {
		if (email == null) {
			System.err.println(String.format("Required: Attendee_Email[%s]", email));
			return null;
		}
		Attendee e = new Attendee();
		e.name = TextElement.of(Namespace.CAL, "Attendee_Name", name);
		e.email = TextElement.of(Namespace.CAL, "Attendee_Email", email);
		return e.addParts();
	}

	/** Reads the known parts by tag; unknown children are skipped. */
	public static Attendee parse(org.kxml2.kdom.Element node) {
		Attendee e = new Attendee();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Attendee_Email")) {
				e.email = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("Attendee_Name")) {
				e.name = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("Attendee_Status")) {
				e.status = TextElement.parse(Namespace.CAL, child);
			} else if (name.equals("Attendee_Type")) {
				e.type = TextElement.parse(Namespace.CAL, child);
			}
		}
		return e.addParts();
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Attendee";
	}
}
