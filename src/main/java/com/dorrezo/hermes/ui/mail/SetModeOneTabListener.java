/*
 * Sets the owner's scope to 1 and calls refreshScope. ResetModeListener is the counterpart that
 * sets scope 0.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;

class SetModeOneTabListener implements View.OnClickListener
{
    final AttachmentInfo owner;
    
    SetModeOneTabListener(AttachmentInfo owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View listener)
    {
        owner.scope = 1;
        owner.refreshScope();
    }
}
