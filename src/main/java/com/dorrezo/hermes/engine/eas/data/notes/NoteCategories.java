package com.dorrezo.hermes.engine.eas.data.notes;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The Categories element (NOTES): a list of Category. */
public final class NoteCategories extends CompositeElement {

	public final NoteCategory[] items;

	private NoteCategories(NoteCategory[] items) {
		this.items = items;
		addChild(items);
	}

	/** Null for a null array. */
	public static NoteCategories of(NoteCategory[] items) {
		return items != null ? new NoteCategories(items) : null;
	}

	/** Reads every Category child, in order; other children are skipped. */
	public static NoteCategories parse(org.kxml2.kdom.Element node) {
		List<NoteCategory> list = new ArrayList<NoteCategory>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Category".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				list.add(NoteCategory.parse((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new NoteCategories(list.toArray(new NoteCategory[list.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.NOTES;
	}

	@Override
	public String getName() {
		return "Categories";
	}
}
