package com.dorrezo.hermes.engine.protocol.model.foldersync;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/**
 * A folder the server changed (Update), or added (Add, for the subclass FolderAddition). Parts are
 * written in field order.
 */
public class Folder extends CompositeElement {

	public TextElement serverId;
	public TextElement parentId;
	public TextElement displayName;
	public TextElement type;

	private final String name;

	private Folder() {
		this("Update");
	}

	protected Folder(String name) {
		this.name = name;
	}

	private Folder addParts() {
		addChild(serverId);
		addChild(parentId);
		addChild(displayName);
		addChild(type);
		return this;
	}

	public static Folder parse(org.kxml2.kdom.Element node) {
		return parse(node, new Folder());
	}

	/** Reads the known parts into e by tag; unknown children are skipped. */
	protected static Folder parse(org.kxml2.kdom.Element node, Folder e) {
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("ServerId")) {
				e.serverId = TextElement.parse(Namespace.FOLDER_HIERARCHY, child);
			} else if (name.equals("ParentId")) {
				e.parentId = TextElement.parse(Namespace.FOLDER_HIERARCHY, child);
			} else if (name.equals("DisplayName")) {
				e.displayName = TextElement.parse(Namespace.FOLDER_HIERARCHY, child);
			} else if (name.equals("Type")) {
				e.type = TextElement.parse(Namespace.FOLDER_HIERARCHY, child);
			}
		}
		return e.addParts();
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.FOLDER_HIERARCHY;
	}

	@Override
	public String getName() {
		return name;
	}
}
