/*
 * Watches key events in the search box. When results are shown and the typed text's length no
 * longer equals the last submitted query's length, it clears the results.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class SearchKeyListener implements View.OnKeyListener
{
    final AttachmentInfo owner;
    final EditText input;
    
    SearchKeyListener(AttachmentInfo owner, EditText input)
    {
        this.owner = owner;
        this.input = input;
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (owner.resultsList != null)
        {
            // search results are showing
            
            if (owner.resultsList.getVisibility() == View.VISIBLE)
            {
                // the typed text no longer matches the last query
                if (owner.query.length() != input.getText().toString().length())
                {
                    // lastSearchId is set to -1, the same value DateSetListener uses when the
                    // range changes. Because only lengths are compared, an edit that keeps the
                    // length, such as replacing one letter, leaves the results in place.
                    owner.clearResults();
                    owner.lastSearchId = -1;
                }
            }
        }
        
        // Returning false leaves the key to normal handling, so typing still reaches the field.
        return false;
    }
}
