package com.dorrezo.hermes.ui.mail;

import android.view.View;
import android.widget.ImageView;

class ComposerFocusListener implements View.OnFocusChangeListener
{
    final Composer composer;
    
    ComposerFocusListener(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Focus is handed to the ImageView stored in the view's tag. The tag must hold an
        // ImageView or the cast throws.
        if (hasFocus && (v != null)) //If the focus was gained
        {
            ImageView image = (ImageView) v.getTag(); //Find the imageview stored in the tag
            image.requestFocus(); //Pass the focus on to the imageview
        }
    }
}
