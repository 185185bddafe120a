/*
 * Appends the stored quoted text to the plain body and marks the quote as no longer hidden. It
 * then hides the quote button and divider and switches to edit mode 0.
 */
package com.dorrezo.hermes.ui.mail;

import android.text.TextUtils;
import android.view.View;

class InsertQuotedTextListener implements View.OnClickListener
{
    final Composer composer;
    
    InsertQuotedTextListener(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void onClick(View v)
    {
        // Nothing happens for null or empty quoted text, so the button and divider stay visible.
        if (!TextUtils.isEmpty(composer.quotedText))
        {
            composer.quotedTextHidden = false;
            composer.bodyText.append(composer.quotedText); 
            composer.quoteButton.setVisibility(View.GONE); 
            composer.quoteDivider.setVisibility(View.GONE); 
            composer.setEditMode(0); 
        }
    }
}
