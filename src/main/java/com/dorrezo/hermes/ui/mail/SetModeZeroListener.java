/*
 * Click listener that switches the composer to edit mode 0, the same mode set after copying into
 * the plain body.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;

class SetModeZeroListener implements View.OnClickListener
{
    final Composer composer;
    
    SetModeZeroListener(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void onClick(View v)
    {
        composer.setEditMode(0); 
    }
}
