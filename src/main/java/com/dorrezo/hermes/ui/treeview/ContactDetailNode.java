/*
 * Contact detail row. The constructor's name goes to the inherited display name, so the name and
 * address fields here start null until set.
 */
package com.dorrezo.hermes.ui.treeview;

public class ContactDetailNode extends ContactNode{
	public ContactDetailNode(ContactPickerTreeUI owner, long id, long parentId, String name) {
		super(owner, id, parentId, name);
		this.owner = owner;
	}
	
	public String address;
	public String name;

	final ContactPickerTreeUI owner;
}
