/*
 * Pages forward through the owner's results. It moves both ends of the range up by PAGE_SIZE, so
 * the window keeps its width, and reloads with loadResults(false).
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;

class ZoomInListener implements View.OnClickListener
{
    final AttachmentInfo owner;
    
    ZoomInListener(AttachmentInfo owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View view)
    {
        owner.rangeStart += AttachmentInfo.PAGE_SIZE;
        owner.rangeEnd += AttachmentInfo.PAGE_SIZE; 
        owner.loadResults(false); 
    }
}
