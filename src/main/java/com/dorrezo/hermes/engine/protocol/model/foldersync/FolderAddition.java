package com.dorrezo.hermes.engine.protocol.model.foldersync;

/** A folder the server added (Add). Parts are written in field order. */
public final class FolderAddition extends Folder {

	private FolderAddition() {
		super("Add");
	}

	public static FolderAddition parse(org.kxml2.kdom.Element node) {
		return (FolderAddition) parse(node, new FolderAddition());
	}
}
