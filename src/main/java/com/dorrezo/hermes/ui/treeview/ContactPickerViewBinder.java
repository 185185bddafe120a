/*
 * Binds one contact picker row. It syncs the checkbox with the list's checked state and wires it
 * to toggle the contact at this position. It then lays the row out either as a folder-style header
 * or as a contact detail with name and address.
 */
package com.dorrezo.hermes.ui.treeview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrezo.hermes.R;

class ContactPickerViewBinder implements ItemViewBinder {

	ContactPickerViewBinder(ContactPickerTreeView owner) {
		this.owner = owner;
	}
	
	@Override
	public void bindView(int position, View layout, ViewGroup parent) {
		final TextView folderNameView = (TextView) layout.findViewById(R.id.folder_name);
		final TextView contactNameView = (TextView) layout.findViewById(R.id.contact_name);
		final TextView mailAddressView = (TextView) layout.findViewById(R.id.mail_address);
		CheckBox chkBox = (CheckBox) layout.findViewById(R.id.widget1);

		ContactNode node = (ContactNode) owner.contactListView.getNode(position);

		String name = null;
		String address = null;

		chkBox.setVisibility(View.VISIBLE);
		chkBox.setChecked(owner.contactListView.isChecked(position));
		// A new listener is made on every bind because a reused row view may now stand for a
		// different position.
		chkBox.setOnClickListener(new CheckBoxClickListener(this, position));
		
		// Root nodes and any node whose type is not 1 get the header layout; only a non-root node
		// of type 1 is cast to ContactDetailNode below.
		if(node.getParentId() == 0L || node.type != 1) {
			
			folderNameView.setVisibility(View.VISIBLE);
			
			mailAddressView.setVisibility(View.GONE);
			contactNameView.setVisibility(View.GONE);
			
			// A header of type 2 with no children gets a disabled checkbox; any other header is
			// enabled.
			if(node.type != 2 
					|| node.hasChildren())
				chkBox.setEnabled(true);
			else
				chkBox.setEnabled(false);
		}else {
			folderNameView.setVisibility(View.GONE);
			
			ContactDetailNode child = (ContactDetailNode) owner.contactListView.getNode(position);
			
			name = child.name;
			// A null or empty name or address hides its view instead of showing blank text.
			if(contactNameView != null && !TextUtils.isEmpty(name)) {
				contactNameView.setVisibility(View.VISIBLE);
				contactNameView.setText(name);
			}else
				contactNameView.setVisibility(View.GONE);
			
			address = child.address;
			if(mailAddressView != null && !TextUtils.isEmpty(address)) {
				
				mailAddressView.setVisibility(View.VISIBLE);
				mailAddressView.setText(address);
			}
			else
				mailAddressView.setVisibility(View.GONE);
				
			chkBox.setEnabled(true);
		}
	}
	
	final ContactPickerTreeView owner;
}
