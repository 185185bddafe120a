package com.dorrezo.hermes.engine.protocol.model.foldersync;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The Changes of a FolderSync response: updated, deleted and added folders, each in order. */
public final class FolderStatus extends CompositeElement {

	public final Folder[] folders;
	public final FolderDeletion[] deletions;
	public final FolderAddition[] additions;

	private FolderStatus(Folder[] folders, FolderDeletion[] deletions, FolderAddition[] additions) {
		this.folders = folders;
		this.deletions = deletions;
		this.additions = additions;
	}

	public static FolderStatus parse(org.kxml2.kdom.Element node) {
		List<Folder> updates = new ArrayList<Folder>();
		List<FolderDeletion> deletions = new ArrayList<FolderDeletion>();
		List<FolderAddition> additions = new ArrayList<FolderAddition>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Update")) {
				updates.add(Folder.parse(child));
			} else if (name.equals("Delete")) {
				deletions.add(FolderDeletion.parse(child));
			} else if (name.equals("Add")) {
				additions.add(FolderAddition.parse(child));
			}
		}
		return new FolderStatus(updates.toArray(new Folder[updates.size()]),
				deletions.toArray(new FolderDeletion[deletions.size()]),
				additions.toArray(new FolderAddition[additions.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.FOLDER_HIERARCHY;
	}

	@Override
	public String getName() {
		return "Changes";
	}
}
