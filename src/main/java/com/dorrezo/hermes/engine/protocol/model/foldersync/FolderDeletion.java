package com.dorrezo.hermes.engine.protocol.model.foldersync;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/** A folder the server deleted (Delete). Parts are written in field order. */
public final class FolderDeletion extends CompositeElement {

	public TextElement serverId;

	private FolderDeletion() {
	}

	private FolderDeletion addParts() {
		addChild(serverId);
		return this;
	}

	/** Reads the known parts by tag; unknown children are skipped. */
	public static FolderDeletion parse(org.kxml2.kdom.Element node) {
		FolderDeletion e = new FolderDeletion();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("ServerId")) {
				e.serverId = TextElement.parse(Namespace.FOLDER_HIERARCHY, child);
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
		return "Delete";
	}
}
