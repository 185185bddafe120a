package com.dorrezo.hermes.ui;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * contains Views for displaying a row in a checkable context
 * 
 */
final class CheckableRowHolder
{
    /**
     * Fields start null and are filled by whoever builds the row.
     */
    public TextView title;
    public TextView subtitle;
    public CheckBox checkBox;
}
