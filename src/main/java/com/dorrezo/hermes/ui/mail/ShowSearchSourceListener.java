/*
 * Shows a dialog for choosing the contact source for a recipient search. The choice goes to
 * AttachmentPickerClickListener, which is given this listener and so can reach the composer and
 * the clicked view.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.AlertDialog;
import android.view.View;

import com.dorrezo.hermes.R;

class ShowSearchSourceListener implements View.OnClickListener
{
    final Composer composer;
    
    /**
     * Holds the view that was last clicked, for use by the choice handler after the dialog closes.
     */
    View anchorView;
    
    ShowSearchSourceListener(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void onClick(final View view)
    {
        anchorView = view;
        composer.skipSave = true;
        
        // The item order fixes the index passed to the click listener: 0 for
        // composer_selection_gal, 1 for the exchange contact entry and 2 for the google contact
        // entry.
        String[] source = new String[] {
            composer.getString(R.string.composer_selection_gal),
            composer.getString(R.string.composer_selection_exchange_contact),
            composer.getString(R.string.composer_selection_google_contact)
        };
        
        new AlertDialog.Builder(composer)
                .setTitle(R.string.composer_search_selection)
                .setItems(source, new AttachmentPickerClickListener(this))
                .create()
                .show();
    }
}
