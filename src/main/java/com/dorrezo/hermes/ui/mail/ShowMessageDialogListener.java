/*
 * Opens a CategoryPickerDialog for the message whose id is stored as a Long in the clicked view's
 * tag.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;

import com.dorrezo.hermes.ui.common.CategoryPickerDialog;

class ShowMessageDialogListener implements View.OnClickListener 
{
    final MailListAdapter owner;
    
    ShowMessageDialogListener(MailListAdapter owner) 
    {
    	this.owner = owner;
    }
    
    @Override
    public void onClick(View view) 
    {
      // The tag must be a non-null Long; anything else makes the cast or the unboxing throw.
      long messageId= ((Long) view.getTag()).longValue();
      CategoryPickerDialog dialog = new CategoryPickerDialog(owner.context, 1, messageId, null, false);
      dialog.show();
    }
}
