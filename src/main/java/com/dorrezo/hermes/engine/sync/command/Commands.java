/*
 * Holds a collection's add, delete, soft-delete, change and fetch commands, each as a public array
 * registered as a child in that order. Each ofX factory builds commands of one kind, leaves the
 * other four arrays null, and returns null for a null or empty array. No factory covers soft
 * deletes. parse fills all five arrays from a received element.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.Vector;

public final class Commands extends CompositeElement implements SyncConstants {
	
	public final Add[] adds;
	public final DeleteElement[] deletes;
	public final SoftDeleteElement[] softDeletes;
	public final ChangeElement[] changes;
	public final Fetch[] fetches;

	private Commands(Add[] adds, DeleteElement[] deletes, SoftDeleteElement[] softDeletes,
			ChangeElement[] changes, Fetch[] fetches) {
		this.adds = adds;
		addChild(adds);
		this.deletes = deletes;
		addChild(deletes);
		this.softDeletes = softDeletes;
		addChild(softDeletes);
		this.changes = changes;
		addChild(changes);
		this.fetches = fetches;
		addChild(fetches);
	}

	public static Commands ofAdds(Add[] theAdds) {
		// For example, ofAdds(new Add[0]) returns null rather than an empty Commands, so callers
		// must handle a null result.
		return (theAdds != null) && (theAdds.length > 0)
				? new Commands(theAdds, null, null, null, null) : null;
	}

	public static Commands ofDeletes(DeleteElement[] theDeletes) {
		return (theDeletes != null) && (theDeletes.length > 0)
				? new Commands(null, theDeletes, null, null, null)
				: null;
	}

	public static Commands ofChanges(ChangeElement[] theChanges) {
		return (theChanges != null) && (theChanges.length > 0)
				? new Commands(null, null, null, theChanges, null)
				: null;
	}

	public static Commands ofFetches(Fetch[] theFetches) {
		return (theFetches != null) && (theFetches.length > 0)
				? new Commands(null, null, null, null, theFetches)
				: null;
	}
	
	public static Commands parse(org.kxml2.kdom.Element e) {
		Vector<Add> adds = new Vector<Add>();
		Vector<DeleteElement> dels = new Vector<DeleteElement>();
		Vector<SoftDeleteElement> softDels = new Vector<SoftDeleteElement>();
		Vector<ChangeElement> changes = new Vector<ChangeElement>();
		Vector<Fetch> fetches = new Vector<Fetch>();
		int cnt = e.getChildCount();
		// Entries keep document order within each kind, and unrecognised tags are skipped. Every
		// child is cast to an Element, so a text child between commands would throw
		// ClassCastException.
		for (int i = 0; i < cnt; i++) {
			org.kxml2.kdom.Element ee = (org.kxml2.kdom.Element) e.getChild(i);
			String tag = ee.getName();
			if (tag.equals("Add")) {
				adds.add(Add.parse(ee));
			} else if (tag.equals("Delete")) {
				dels.add(DeleteElement.parse(ee));
			} else if (tag.equals("SoftDelete")) {
				softDels.add(SoftDeleteElement.parse(ee));
			} else if (tag.equals("Change")) {
				changes.add(ChangeElement.parse(ee));
			} else if (tag.equals("Fetch")) {
				fetches.add(Fetch.parse(ee));
			}
		}
		// Unlike the factories, parse never leaves an array null; a kind that did not appear
		// becomes a zero-length array.
		Add[] addA = adds.toArray(new Add[0]);
		DeleteElement[] delA = dels.toArray(new DeleteElement[0]);
		SoftDeleteElement[] softDelA = softDels.toArray(new SoftDeleteElement[0]);
		ChangeElement[] changeA = changes.toArray(new ChangeElement[0]);
		Fetch[] fetchA = fetches.toArray(new Fetch[0]);
		return new Commands(addA, delA, softDelA, changeA, fetchA);
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "Commands";
	}

}
