/*
 * Discards the message being composed. It sets suppressDraftSave before calling finish, so the
 * composer's closing path can see the flag and skip its draft save.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;

class DiscardClickListener implements View.OnClickListener
{
    final Composer composer;
    
    DiscardClickListener(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void onClick(View listener)
    {
        composer.suppressDraftSave = true;
        composer.finish();
    }
}
