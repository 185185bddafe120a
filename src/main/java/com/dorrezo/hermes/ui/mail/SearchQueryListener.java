/*
 * Stores the text in the input box as the query. It runs the search, or opens dialog 5 when the
 * query has fewer than two characters.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;
import android.widget.EditText;

class SearchQueryListener implements View.OnClickListener
{
    final AttachmentInfo owner;
    final EditText input;
    
    SearchQueryListener(AttachmentInfo owner, EditText input)
    {
        this.owner = owner;
        this.input = input;
    }
    
    @Override
    public void onClick(View listener)
    {
        owner.query = input.getText().toString();
        
        // A single character or an empty box opens the dialog; two or more characters start the
        // search. The query is stored even when it is too short.
        if (owner.query.length() < 2)
        {
            owner.mainView.openDialog(5);
        }
        
        else
        {
            owner.search();
        }
    }
}
