/*
 * Sets the owner's scope to 0 and calls refreshScope. SetModeOneTabListener is the counterpart
 * that sets scope 1.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;

class ResetModeListener implements View.OnClickListener
{
    final AttachmentInfo owner;
    
    ResetModeListener(AttachmentInfo owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View listener)
    {
        owner.scope = 0;
        owner.refreshScope();
    }
}
