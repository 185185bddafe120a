/*
 * Handles the send button. Valid recipients lead to a send or to certificate resolution; invalid
 * ones lead to an alert asking for a valid address.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.AlertDialog;
import android.view.View;

import com.dorrezo.hermes.R;

class SendClickListener implements View.OnClickListener
{
    final Composer composer;
    
    SendClickListener(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void onClick(View v)
    {
        if (composer.validateRecipients())
        {
            // Mail is sent here only when there are recipients and resolveRecipientCerts returns
            // false. When it returns true nothing is sent here; ComposerReceiver later calls
            // onRecipientsResolved or onResolveFailed.
            if (composer.checkRecipientsNotEmpty() && !composer.resolveRecipientCerts())
                composer.sendPendingMail();
        }

        else
        {
            new AlertDialog.Builder(composer)
                .setTitle(R.string.invalid_address)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.enter_valid_address)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show(); 
        }
    }
}
