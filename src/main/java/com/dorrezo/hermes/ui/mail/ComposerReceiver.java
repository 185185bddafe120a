/*
 * Receives broadcasts about global address list searches and recipient resolution, and reflects
 * them in the composer. Search broadcasts carry the id of the recipient field that started them in
 * ExtraParam. A field is updated only if its view id matches that value and it still has focus;
 * the update shows its progress spinner or filters and drops down its suggestions. Resolution
 * broadcasts set recipientsResolved and call the composer's resolved or failed callbacks.
 * ComposerCancelListener reads the same flag to decide whether a dialog cancel must be reported.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

class ComposerReceiver extends BroadcastReceiver
{
    final Composer composer;
    
    ComposerReceiver(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action;
        int statusCode, extraParam;
        
        if (composer.isFinishing())
        {		
            return;
        }

        action = intent.getAction();
        // When StatusCode is absent it defaults to -1, which is not the success value 1, so a DONE
        // broadcast without a status counts as a failure below.
        statusCode = intent.getIntExtra("StatusCode", -1);
        extraParam = intent.getIntExtra("ExtraParam", 0);
        
        if (action.equals("com.dorrezo.hermes.intent.action.SEARCH_GAL_STARTED"))
        {
            // At most one spinner is shown, because the else-if chain stops at the first focused
            // field whose id matches. For example, focus in cc with ExtraParam equal to ccView's
            // id shows only ccProgress.
            if (composer.toView.isFocused() && (composer.toView.getId() == extraParam))
            {
                composer.toProgress.setVisibility(View.VISIBLE);
            }
            
            else if (composer.ccView.isFocused() && (composer.ccView.getId() == extraParam))
            {
                composer.ccProgress.setVisibility(View.VISIBLE);
            }
            
            else if (composer.bccView.isFocused() && (composer.bccView.getId() == extraParam))
            {
                composer.bccProgress.setVisibility(View.VISIBLE);
            }
            return;
        }
        
        if (action.equals("com.dorrezo.hermes.intent.action.SEARCH_GAL_DONE"))
        {
            // Suggestions are refreshed only when the matching field still has focus and is not
            // empty at the time the search finishes.
            if (composer.toView.isFocused() && (!TextUtils.isEmpty(composer.toView.getText().toString())) 
                && (composer.toView.getId() == extraParam))
            {
                composer.filterRecipients((CharSequence) composer.toView.getText().toString());
                composer.toView.showDropDown();
            }

            else if (composer.ccView.isFocused() && (!TextUtils.isEmpty(composer.ccView.getText().toString()))
                && (composer.ccView.getId() == extraParam))
            {
                composer.filterRecipients((CharSequence) composer.ccView.getText().toString());
                composer.ccView.showDropDown();
            }
            
            else if (composer.bccView.isFocused() && (!TextUtils.isEmpty(composer.bccView.getText().toString())) 
                && (composer.bccView.getId() == extraParam))
            {
                composer.filterRecipients((CharSequence) composer.bccView.getText().toString());
                composer.bccView.showDropDown();
            }
            
            // All three spinners are hidden whichever field matched, even when none did, so no
            // spinner stays visible after its search has ended.
            composer.toProgress.setVisibility(View.GONE);
            composer.ccProgress.setVisibility(View.GONE);
            composer.bccProgress.setVisibility(View.GONE);
            return;
        }

        if (action.equals("com.dorrezo.hermes.intent.action.SEARCH_GAL_FAILED"))
        {
            composer.toProgress.setVisibility(View.GONE);
            composer.ccProgress.setVisibility(View.GONE);
            composer.bccProgress.setVisibility(View.GONE);
            return;
        }
        
        // Marking resolution as unfinished before the progress dialog appears is what lets a
        // cancel of that dialog call onResolveCancelled.
        if (action.equals("com.dorrezo.hermes.intent.action.RESOLVE_RECIPIENTS_STARTED"))
        {
            composer.recipientsResolved = false;
            composer.showCertProgress();
            return;
        }

        if (action.equals("com.dorrezo.hermes.intent.action.RESOLVE_RECIPIENTS_DONE"))
        {
            composer.recipientsResolved = true;
            
            // Only status 1 counts as success. Any other code, including the -1 default, goes to
            // onResolveFailed.
            if (statusCode == 1)
                composer.onRecipientsResolved();
            else
            	composer.onResolveFailed();
            
            return;
        }

        if (action.equals("com.dorrezo.hermes.intent.action.RESOLVE_RECIPIENTS_FAILED"))
        {
            composer.recipientsResolved = true;
            composer.onResolveFailed();
            return;
        }
    }
}
