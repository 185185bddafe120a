/*
 * Builds and parses the top-level Sync request element. of turns collection entries and optional
 * text values into element types and returns null when no collections are given. parse reads back
 * only collections, status, limit and wait. getNamespaces lists the eight namespaces that the
 * children may use.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.RequestElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class Sync extends RequestElement implements SyncConstants {
	
	public final Collections2 collections;
	public final StatusElement status;
	public final Limit limit;
	public final Wait wait;
	public final HeartbeatIntervalElement cutoff;
	public final WindowSizeElement collectionId;
	public final PartialOption heartbeat;

	/**
	 * Children are registered as collections, status, limit, wait, cutoff, collectionId,
	 * heartbeat, which is not the parameter order.
	 */
	private Sync(Collections2 theCollections, StatusElement theStatus, Limit theLimit,
			PartialOption theHeartbeat, Wait theWait, WindowSizeElement theCollectionId,
			HeartbeatIntervalElement theCutoff) {
		super();
		collections = theCollections;
		addChild(collections);
		status = theStatus;
		addChild(status);
		limit = theLimit;
		addChild(limit);
		wait = theWait;
		addChild(wait);
		cutoff = theCutoff;
		addChild(cutoff);
		collectionId = theCollectionId;
		addChild(collectionId);
		heartbeat = theHeartbeat;
		addChild(heartbeat);
	}
	
	public static Sync of(CollectionElement[] theCollections) {
		// Passing null for every optional value leaves heartbeat as PartialOption.of(false). Each
		// other optional child becomes whatever its own factory returns for null.
		return of(theCollections, null, (String) null, (String) null,
				(String) null);
	}

	public static Sync of(CollectionElement[] theCollections, String theHeartbeat,
			String theWait, String theCollectionId, String theCutoff) {
		Collections2 collections = Collections2.of(theCollections);
		// Only whether theHeartbeat is null matters; its text is never read, so any non-null value
		// such as "60" gives PartialOption.of(true).
		PartialOption heartbeat = PartialOption.of(theHeartbeat != null);
		// Wait.of returns null for null or non-numeric text, so a bad wait value is dropped with a
		// message and the request is still built.
		Wait wait = Wait.of(theWait);
		WindowSizeElement windowSize = WindowSizeElement.create(theCollectionId);
		HeartbeatIntervalElement heartbeatInterval = HeartbeatIntervalElement.create(theCutoff);
		// An empty array passes this check, because Collections2.of rejects only null.
		if (collections != null) {
			return new Sync(collections, null, null, heartbeat, wait,
					windowSize, heartbeatInterval);
		}
		System.err.println(String.format("Required: Collections[%s]", collections));
		return null;
	}

	/**
	 * Used by parse; heartbeat, collectionId and cutoff are left null.
	 */
	private Sync(Collections2 theCollections, StatusElement theStatus, Limit theLimit, Wait theWait) {
		this(theCollections, theStatus, theLimit, null, theWait, null, null);
	}

	public static Sync parse(org.kxml2.kdom.Element e) {
		Collections2 collections = null;
		StatusElement status = null;
		Limit limit = null;
		Wait wait = null;
		int cnt = e.getChildCount();
		// A repeated tag keeps its last value, and tags other than these four are skipped.
		for (int i = 0; i < cnt; i++) {
			org.kxml2.kdom.Element ee = (org.kxml2.kdom.Element) e.getChild(i);
			String tag = ee.getName();
			if (tag.equals("Collections")) {
				collections = Collections2.parse(ee);
			} else if (tag.equals("Status")) {
				status = StatusElement.parse(ee);
			} else if (tag.equals("Limit")) {
				limit = Limit.parse(ee);
			} else if (tag.equals("Wait")) {
				wait = Wait.parse(ee);
			}
		}
		return new Sync(collections, status, limit, wait);
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}
	
	@Override
	public Namespace[] getNamespaces() {
		return new Namespace[] { Namespace.AIR_SYNC_BASE, Namespace.CONTACTS,
				Namespace.CONTACTS2, Namespace.CAL, Namespace.EMAIL, Namespace.TASKS,
				Namespace.NOTES, Namespace.RIGHTS_MANAGEMENT };
	}

	@Override
	public String getName() {
		return "Sync";
	}

}
