/*
 * Groups collection entries into one element whose child is the collection array; of wraps an
 * array and parse collects entries from a received element.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.Vector;

public final class Collections2 extends CompositeElement implements SyncConstants {
	
	public final CollectionElement[] collections;

	private Collections2(CollectionElement[] theCollections) {
		collections = theCollections;
		addChild(collections);
	}
	
	public static Collections2 of(CollectionElement[] theCollections) {
		// Only null is rejected, so an empty array still produces an instance.
		return theCollections != null ? new Collections2(theCollections) : null;
	}

	public static Collections2 parse(org.kxml2.kdom.Element e) {
		Vector<CollectionElement> collections = new Vector<CollectionElement>();
		int cnt = e.getChildCount();
		for (int i = 0; i < cnt; i++) {
			org.kxml2.kdom.Element ee = (org.kxml2.kdom.Element) e.getChild(i);
			String tag = ee.getName();
			// Only Collection children are kept, in document order; any other tag is skipped.
			if (tag.equals("Collection")) {
				collections.add(CollectionElement.parse(ee));
			}
		}
		// With no Collection children the array is empty rather than null, so parse never returns
		// null.
		return of(collections.toArray(new CollectionElement[0]));
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "Collections";
	}

}
