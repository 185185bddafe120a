package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/**
 * The SyncKey of a collection. {@link #INITIAL} ("0") starts a collection's synchronization.
 */
public final class FolderId extends StringElement implements ProvisionHelper {

	public static final FolderId INITIAL = new FolderId("0");

	public FolderId(String value) {
		super(value);
	}

	/** Null for a null key. */
	public static FolderId of(String value) {
		return value != null ? new FolderId(value) : null;
	}

	public static FolderId valueOf(String value) {
		return of(value);
	}

	public static FolderId parse(org.kxml2.kdom.Element node) {
		return new FolderId(textOf(node));
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "SyncKey";
	}
}
