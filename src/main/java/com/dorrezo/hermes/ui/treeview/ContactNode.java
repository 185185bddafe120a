/*
 * Tree node for the contact picker, holding order, level, label and a type code that the picker
 * binder branches on.
 */
package com.dorrezo.hermes.ui.treeview;

public class ContactNode extends TreeNode {
	public ContactNode(ContactPickerTreeUI owner, long id, long parentId, String name) {
		super(id, parentId, name);
		this.owner = owner;
	}

	public int order;
	
	public int level;
	public String label;
	
	// Contact type
	public int type;

	final ContactPickerTreeUI owner;
}
