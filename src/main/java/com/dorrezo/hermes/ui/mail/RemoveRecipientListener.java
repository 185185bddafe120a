/*
 * Removes a recipient entry. The clicked view's tag is the entry's row layout, and that layout's
 * own tag is the recipient object. The recipient is removed from composer.recipients, then the
 * layout is removed from recipientLayout.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;

class RemoveRecipientListener implements View.OnClickListener
{
    final Composer composer;
    
    RemoveRecipientListener(Composer composer)
    {
        this.composer = composer;
    }
    
    @Override
    public void onClick(View v)
    {
        View layout = (View)v.getTag();
        composer.recipients.remove(layout.getTag()); // We need to remove it from memory too
        composer.recipientLayout.removeView(layout);
    }
}
