/*
 * Row tap handler for the contact picker that toggles the tapped contact on the owner, as the
 * row's checkbox does.
 */
package com.dorrezo.hermes.ui.treeview;

class ContactPickerClickListener implements ItemClickListener {

	ContactPickerClickListener(ContactPickerTreeView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(int position) {
		owner.toggleContact(position);

	}
	
	final ContactPickerTreeView owner;
}
