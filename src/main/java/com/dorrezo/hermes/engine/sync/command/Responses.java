/*
 * Holds parsed Responses content: add, fetch, change, delete and soft-delete entries, each in a
 * public array registered as a child in that order. parse is the only way to build one. It always
 * yields five non-null arrays, empty for kinds that did not appear.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.Vector;

public final class Responses extends CompositeElement implements SyncConstants {
	
	public final Add[] adds;
	public final Fetch[] fetches;
	public final ChangeElement[] changes;
	public final DeleteElement[] deletes;
	public final SoftDeleteElement[] softDeletes;

	/**
	 * This child order (adds, fetches, changes, deletes, soft deletes) differs from Commands,
	 * where deletes come before changes and fetches come last.
	 */
	private Responses(Add[] adds, Fetch[] fetches, ChangeElement[] changes,
			DeleteElement[] deletes, SoftDeleteElement[] softDeletes) {
		this.adds = adds;
		addChild(adds);
		this.fetches = fetches;
		addChild(fetches);
		this.changes = changes;
		addChild(changes);
		this.deletes = deletes;
		addChild(deletes);
		this.softDeletes = softDeletes;
		addChild(softDeletes);
	}
	
	public static Responses parse(org.kxml2.kdom.Element e) {
		Vector<Add> adds = new Vector<Add>();
		Vector<Fetch> fetches = new Vector<Fetch>();
		Vector<ChangeElement> changes = new Vector<ChangeElement>();
		Vector<DeleteElement> deletes = new Vector<DeleteElement>();
		Vector<SoftDeleteElement> softDeletes = new Vector<SoftDeleteElement>();
		int cnt = e.getChildCount();
		// Entries keep document order within each kind and other tags are ignored. Each child must
		// be an Element, or the cast throws ClassCastException.
		for (int i = 0; i < cnt; i++) {
			org.kxml2.kdom.Element ee = (org.kxml2.kdom.Element) e.getChild(i);
			String tag = ee.getName();
			if (tag.equals("Add")) {
				// Add.parse and Fetch.parse read their application data according to
				// ApplicationData.clazzType, which must already be set for the collection being
				// read.
				adds.add(Add.parse(ee));
			} else if (tag.equals("Fetch")) {
				fetches.add(Fetch.parse(ee));
			} else if (tag.equals("Change")) {
				changes.add(ChangeElement.parse(ee));
			} else if (tag.equals("Delete")) {
				deletes.add(DeleteElement.parse(ee));
			} else if (tag.equals("SoftDelete")) {
				softDeletes.add(SoftDeleteElement.parse(ee));
			}
		}
		Add[] addA = adds.toArray(new Add[0]);
		Fetch[] fetchA = fetches.toArray(new Fetch[0]);
		ChangeElement[] changeA = changes.toArray(new ChangeElement[0]);
		DeleteElement[] deleteA = deletes.toArray(new DeleteElement[0]);
		SoftDeleteElement[] softDeleteA = softDeletes.toArray(new SoftDeleteElement[0]);
		return new Responses(addA, fetchA, changeA, deleteA, softDeleteA);
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "Responses";
	}

}
