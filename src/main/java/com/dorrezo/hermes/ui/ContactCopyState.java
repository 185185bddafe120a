package com.dorrezo.hermes.ui;

import android.app.AlertDialog;
import android.view.View;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.contacts.VCardViewActivity;

/**
 * The vCard viewer's "copy to phone contacts" button: asks whether to merge the card into an
 * existing phone contact or add it as a new one (ContactsCopyDialogListener does the copy).
 */
public class ContactCopyState implements View.OnClickListener {

    final VCardViewActivity owner;

    public ContactCopyState(VCardViewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(owner).setTitle(R.string.vcard_copy_to_phone)
                .setItems(R.array.contacts_copy_choices, new ContactsCopyDialogListener(this, owner)).show();
    }
}
