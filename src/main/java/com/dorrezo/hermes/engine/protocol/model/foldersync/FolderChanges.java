package com.dorrezo.hermes.engine.protocol.model.foldersync;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The Status of a FolderSync response (1 success, 9 the sync key is invalid, ...); kept as sent. */
public final class FolderChanges extends CodedStatus {

	private FolderChanges(int code) {
		super(code, null);
	}

	/** Non-numeric text throws NumberFormatException. */
	public static FolderChanges parse(org.kxml2.kdom.Element node) {
		return new FolderChanges(Integer.parseInt(textOf(node).trim()));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.FOLDER_HIERARCHY;
	}

	@Override
	public String getName() {
		return "Status";
	}
}
