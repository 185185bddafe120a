/*
 * Dialog choice handler for copying state.owner.contact into the device contacts. Item 0 merges it
 * into an existing contact, and any other value, including the negative button constants, inserts
 * it as a new one. A toast reports the result, and the activity is finished in every case.
 */
package com.dorrezo.hermes.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.dorrezo.hermes.R;

class ContactsCopyDialogListener implements DialogInterface.OnClickListener {

    final ContactCopyState state;
    final Activity activity;

    ContactsCopyDialogListener(ContactCopyState state, Activity activity) {
        this.state = state;
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        if(which == 0){
            try {
                ContactsUtils.mergeContact(state.owner.getContentResolver(),state.owner.contact);
                Toast.makeText(activity, R.string.contacts_copied, Toast.LENGTH_SHORT).show();
            }
            catch(Exception e){
                // Any exception from the merge is shown as a long toast with its message; the
                // activity still finishes afterwards.
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else{
            Uri test = ContactsUtils.insertContact(state.owner.getContentResolver(),state.owner.contact);
            // A null Uri from insertContact means no toast is shown.
            if(test != null)
                Toast.makeText(activity, R.string.contacts_copied, Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }
}
