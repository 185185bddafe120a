/*
 * Starts the recipient picker chosen in a dialog. The request code is tied to the field being
 * filled, which is read from the add button the host anchored the dialog to. If the anchor is none
 * of the To, Cc or Bcc buttons, no activity is started.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorrezo.hermes.ui.ContactPicker;
import com.dorrezo.hermes.ui.Gal;
import com.dorrezo.hermes.ui.treeview.ContactPickerTreeView;

/**
 * Handles the choice of the source from which recipients are picked
 * 
 *
 */
class AttachmentPickerClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * The controller
	 */
	final ShowSearchSourceListener host;
	
	/**
	 * The constructor
	 * @param host the controller
	 */
	AttachmentPickerClickListener(ShowSearchSourceListener host) {
		this.host = host;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Item 0 opens the global address list in mode 0, with request codes 5, 6 and 7 for To, Cc
		// and Bcc.
		if (which == 0) {
			Intent galIntent = new Intent(host.composer, Gal.class);
			galIntent.putExtra("mode_gal", 0);
			if(host.anchorView.equals(host.composer.addToButton)) {
				host.composer.startActivityForResult(galIntent, 5);
			} else if(host.anchorView.equals(host.composer.addCcButton)) {
				host.composer.startActivityForResult(galIntent, 6);
			} else if(host.anchorView.equals(host.composer.addBccButton)) {
				host.composer.startActivityForResult(galIntent, 7);
			}
		} else if(which == 1) {
			 Intent intent = new Intent(host.composer, ContactPickerTreeView.class).putExtra("ContactsType", 
			    		1 );
			 if(host.anchorView.equals(host.composer.addToButton)) {
					host.composer.startActivityForResult(intent, 0);
				} else if(host.anchorView.equals(host.composer.addCcButton)) {
					host.composer.startActivityForResult(intent, 1);
				} else if(host.anchorView.equals(host.composer.addBccButton)) {
					host.composer.startActivityForResult(intent, 2);
				}
		} else {
			Intent intent = new Intent(host.composer, ContactPicker.class).putExtra("ContactsType", 
		    		0 );
			if(host.anchorView.equals(host.composer.addToButton)) {
				host.composer.startActivityForResult(intent, 0);
			} else if(host.anchorView.equals(host.composer.addCcButton)) {
				host.composer.startActivityForResult(intent, 1);
			} else if(host.anchorView.equals(host.composer.addBccButton)) {
				host.composer.startActivityForResult(intent, 2);
			}
		}
	}
		
}
