/*
 * Enables or disables the out-of-office controls when the main switch changes. Turning it on
 * re-enables the time-based and external-reply checkboxes and the internal message. The date/time
 * and reply-option controls come back only if their own checkbox is already checked. Turning it
 * off unchecks the time-based box and disables everything.
 */
package com.dorrezo.hermes.ui.mail;

import android.widget.CompoundButton;

class OutOfOfficeCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final OutOfOfficeActivity activity;
    
    OutOfOfficeCheckedListener(OutOfOfficeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton view, boolean state)
    {
        if (state)
        {
            activity.timeBaseCheck.setEnabled(true);
            
            if (activity.timeBaseCheck.isChecked())
            {
                activity.setDateTimeEnabled(true);
            }
            
            activity.sendExternalCheck.setEnabled(true);
            
            if (activity.sendExternalCheck.isChecked())
            {
                activity.setReplyOptionsEnabled(true);
            }
            
            activity.internalMessage.setEnabled(true);
        }
        
        else
        {
            // Because the time-based box is unchecked here but sendExternalCheck is not, a later
            // enable brings back the reply options but leaves the date/time fields off until the
            // box is checked again.
            activity.timeBaseCheck.setChecked(false);
            activity.timeBaseCheck.setEnabled(false);
            activity.setDateTimeEnabled(false);
            
            activity.sendExternalCheck.setEnabled(false);
            activity.internalMessage.setEnabled(false);
            activity.setReplyOptionsEnabled(false);
        }
    }
}
