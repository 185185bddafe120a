package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The Categories element (CONTACTS): a list of Category. */
public final class ContactCategories extends CompositeElement {

	public final ContactCategory[] items;

	private ContactCategories(ContactCategory[] items) {
		this.items = items;
		addChild(items);
	}

	/** Null for a null array. */
	public static ContactCategories of(ContactCategory[] items) {
		return items != null ? new ContactCategories(items) : null;
	}

	/** Reads every Category child, in order; other children are skipped. */
	public static ContactCategories fromRecord(org.kxml2.kdom.Element node) {
		List<ContactCategory> list = new ArrayList<ContactCategory>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Category".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				list.add(ContactCategory.fromRecord((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new ContactCategories(list.toArray(new ContactCategory[list.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Categories";
	}
}
