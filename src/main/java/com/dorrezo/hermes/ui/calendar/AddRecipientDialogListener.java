/*
 * Turns the choice in a recipient-source dialog into a picker activity started for result, but
 * only when the owner's clicked view is the composer's add button. Choice 0 opens Gal with
 * mode_gal 0 under request code 5. Choice 1 opens the tree-view contact picker, and any other
 * choice opens the flat ContactPicker, both under request code 0. These are the codes
 * AttendeeComposer.handleResult dispatches on.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorrezo.hermes.ui.ContactPicker;
import com.dorrezo.hermes.ui.Gal;
import com.dorrezo.hermes.ui.treeview.ContactPickerTreeView;

class AddRecipientDialogListener implements DialogInterface.OnClickListener {
	final AddClickListener owner;

	AddRecipientDialogListener(AddClickListener addClickListener) {
		owner = addClickListener;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if (arg1 == 0) {
			Intent mIntent = new Intent(owner.composer.activity,
					Gal.class);

			mIntent.putExtra("mode_gal", 0);

			// A click that came from any other view starts nothing.
			if (owner.view.equals(owner.composer.addButton)) {
				owner.composer.activity.startActivityForResult(mIntent, 5);
			}
		} else if (arg1 == 1) {
			Intent addRecipientActivity = new Intent(
					owner.composer.activity,
					ContactPickerTreeView.class)
					.putExtra("ContactsType", 1);
			if (owner.view.equals(owner.composer.addButton)) {
				owner.composer.activity.startActivityForResult(
						addRecipientActivity, 0);
			}
		} else {
			Intent addRecipientActivity = new Intent(
					owner.composer.activity,
					ContactPicker.class).putExtra(
					"ContactsType", 0);

			if (owner.view.equals(owner.composer.addButton)) {
				owner.composer.activity.startActivityForResult(
						addRecipientActivity, 0);
			}
		}
	}
}
