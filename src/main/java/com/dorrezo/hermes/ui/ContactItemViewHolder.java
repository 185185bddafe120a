package com.dorrezo.hermes.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * contains View elements for displaying the rows for recipients
 * 
 */
class ContactItemViewHolder
{
    public TextView label;

    public ImageView firstIcon;

    public ImageView secondIcon;

    public ImageView thirdIcon;
    
    /**
     * ContactRowFactory passed at construction; the view fields start null.
     */
    final ContactRowFactory owner;
    
    ContactItemViewHolder(ContactRowFactory owner)
    {
        this.owner = owner;
    }
}
