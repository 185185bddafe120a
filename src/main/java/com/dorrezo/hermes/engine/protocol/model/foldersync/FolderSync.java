package com.dorrezo.hermes.engine.protocol.model.foldersync;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * A FolderSync response: its Status ({@link #changes}), the new hierarchy SyncKey
 * ({@link #hierarchy}) and the Changes ({@link #status}).
 */
public final class FolderSync extends CompositeElement {

	public final FolderChanges changes;
	public final FolderHierarchy hierarchy;
	public final FolderStatus status;

	private FolderSync(FolderChanges changes, FolderHierarchy hierarchy, FolderStatus status) {
		this.changes = changes;
		this.hierarchy = hierarchy;
		this.status = status;
	}

	public static FolderSync parse(org.kxml2.kdom.Element node) {
		FolderChanges code = null;
		FolderHierarchy syncKey = null;
		FolderStatus changes = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Status")) {
				code = FolderChanges.parse(child);
			} else if (name.equals("SyncKey")) {
				syncKey = FolderHierarchy.parse(child);
			} else if (name.equals("Changes")) {
				changes = FolderStatus.parse(child);
			}
		}
		return new FolderSync(code, syncKey, changes);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.FOLDER_HIERARCHY;
	}

	@Override
	public String getName() {
		return "FolderSync";
	}
}
