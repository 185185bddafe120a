package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.eas.data.notes.NoteCategories;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;
import com.dorrezo.hermes.engine.protocol.element.base.NativeBodyType;
import com.dorrezo.hermes.engine.protocol.element.base.Properties2;

/**
 * The data of a note item (Notes page). The note's text travels as the AirSyncBase Body, kept in
 * {@link #properties}; {@link #body} is the text element of the Notes page itself, which
 * ApplicationData writes and which no server sends, so it stays null.
 */
public final class NotesItemData {

	public TextElement subject;
	public TextElement lastModifiedDate;
	public NoteCategories categories;
	public TextElement body;
	public Properties2 properties;
	public NativeBodyType nativeBodyType;

	private NotesItemData() {
	}

	/** A note to send; body and nativeBodyType become its AirSyncBase Body (type, data). */
	public static NotesItemData create(String body, String nativeBodyType, String subject,
			NoteCategories categories) {
		NotesItemData n = new NotesItemData();
		n.subject = TextElement.of(Namespace.NOTES, "Subject", subject);
		n.categories = categories;
		n.properties = Properties2.of(nativeBodyType, body);
		return n;
	}

	public static NotesItemData parse(org.kxml2.kdom.Element node) {
		NotesItemData n = new NotesItemData();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (Properties2.matches(child)) {
				n.properties = Properties2.parse(child);
			} else if (name.equals("NativeBodyType")) {
				n.nativeBodyType = NativeBodyType.parse(child);
			} else if (name.equals("Subject")) {
				n.subject = TextElement.parse(Namespace.NOTES, child);
			} else if (name.equals("LastModifiedDate")) {
				n.lastModifiedDate = TextElement.parse(Namespace.NOTES, child);
			} else if (name.equals("Categories")) {
				n.categories = NoteCategories.parse(child);
			}
		}
		return n;
	}
}
