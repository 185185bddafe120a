package com.dorrezo.hermes.engine.protocol.model.ping;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import com.dorrezo.hermes.engine.sync.command.SyncClass;

/** The Class of a pinged folder: Email, Calendar, Contacts, Tasks or Notes. */
public final class FolderClass extends StringElement {

	private FolderClass(String value) {
		super(value);
	}

	/** The class of a folder type (as SyncClass.fromCode maps it); null for a type with none. */
	public static FolderClass fromType(int folderType) {
		SyncClass syncClass = SyncClass.fromCode(folderType);
		return syncClass != null ? new FolderClass(syncClass.getValue()) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PING;
	}

	@Override
	public String getName() {
		return "Class";
	}
}
