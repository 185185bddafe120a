/*
 * A string element holding a collection id; of maps null to null.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

public final class CollectionId extends StringElement implements SyncConstants {

	private CollectionId(String theV) {
		super(theV);
	}

	public static CollectionId of(String theValue) {
		return theValue != null ? new CollectionId(theValue) : null;
	}

	public static CollectionId parse(org.kxml2.kdom.Element e) {
		// An element with no children still yields a non-null CollectionId, built from an empty
		// string. A first child that is not a String makes the cast throw.
		return of(e.getChildCount() > 0 ? (String) e.getChild(0) : "");
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "CollectionId";
	}

}
