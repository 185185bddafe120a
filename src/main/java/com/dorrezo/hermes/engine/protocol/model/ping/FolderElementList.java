package com.dorrezo.hermes.engine.protocol.model.ping;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

import java.util.ArrayList;
import java.util.List;

/** The Folders of a Ping response (status 2): the ids of the folders that changed, read in order. */
public final class FolderElementList {

	private final List<TextElement> folders;
	private int next;

	private FolderElementList(List<TextElement> folders) {
		this.folders = folders;
	}

	public static FolderElementList parse(org.kxml2.kdom.Element node) {
		List<TextElement> folders = new ArrayList<TextElement>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Folder".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				folders.add(TextElement.parse(Namespace.PING, (org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new FolderElementList(folders);
	}

	public int getCount() {
		return folders.size();
	}

	public boolean hasMoreElements() {
		return next < folders.size();
	}

	public TextElement nextElement() {
		return folders.get(next++);
	}
}
