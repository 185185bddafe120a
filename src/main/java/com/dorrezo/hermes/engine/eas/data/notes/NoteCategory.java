package com.dorrezo.hermes.engine.eas.data.notes;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Category element (NOTES). */
public final class NoteCategory extends StringElement {

	private NoteCategory(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static NoteCategory create(String value) {
		return value != null ? new NoteCategory(value) : null;
	}

	/** Null for a null value. */
	public static NoteCategory of(String value) {
		return value != null ? new NoteCategory(value) : null;
	}

	public static NoteCategory parse(org.kxml2.kdom.Element node) {
		return new NoteCategory(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.NOTES;
	}

	@Override
	public String getName() {
		return "Category";
	}
}
