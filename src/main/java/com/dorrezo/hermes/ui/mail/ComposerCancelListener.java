/*
 * Handles cancellation of the composer's progress dialog. It cancels a request that is still
 * pending and then, if recipient resolution has not finished, reports the resolution as cancelled.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

class ComposerCancelListener implements DialogInterface.OnCancelListener
{
    final Composer composer;
    
    ComposerCancelListener(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancel a request that is still pending.
        
        if (composer.requestPending)
        {
            composer.requestPending = false;
            composer.requestController.cancel();
        }
        
        // onResolveCancelled runs only while recipientsResolved is still false, which is before
        // ComposerReceiver has handled a RESOLVE_RECIPIENTS_DONE or RESOLVE_RECIPIENTS_FAILED
        // broadcast.
        if (!composer.requestPending && !composer.recipientsResolved)
            composer.onResolveCancelled();
    }
}
