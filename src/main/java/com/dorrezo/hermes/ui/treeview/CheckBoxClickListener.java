/*
 * Click handler for one row's checkbox that keeps the position it was bound to and asks the
 * binder's owner to toggle that contact.
 */
package com.dorrezo.hermes.ui.treeview;

import android.view.View;

class CheckBoxClickListener implements View.OnClickListener {
	
	CheckBoxClickListener(ContactPickerViewBinder binder, int position) {
		super();
		
		this.binder = binder;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		binder.owner.toggleContact(position);
	}
	
	final ContactPickerViewBinder binder;
	final int position;
}
