/*
 * Click listener that switches the composer to edit mode 1; the copy listeners set modes 0 and 2.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;

class SetModeOneListener implements View.OnClickListener
{
    final Composer composer;
    
    SetModeOneListener(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void onClick(View view)
    {
        composer.setEditMode(1); 
    }
}
