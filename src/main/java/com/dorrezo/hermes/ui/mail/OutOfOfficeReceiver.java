/*
 * Reacts to broadcasts from the get and set out-of-office requests. A completed get copies the
 * state, the start and end times, the enabled flags and the reply texts from the intent extras
 * into the activity. It then closes the progress, applies the state and reports any status other
 * than success. A completed set finishes the activity on status 1 and otherwise shows the error.
 * Failures close the progress and then either consume a pending cancel or show the error. Any
 * action not matched explicitly is handled the same way as a failed set.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ErrorMessages;

import java.text.ParseException;

class OutOfOfficeReceiver extends BroadcastReceiver
{
    final OutOfOfficeActivity activity;
    
    OutOfOfficeReceiver(OutOfOfficeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // A missing StatusCode defaults to 2, which is not the success value 1, so an intent
        // without a status is reported as an error.
        int statusCode = intent.getIntExtra("StatusCode", 2);
        
        // No progress is shown for the start of a get, so this broadcast is ignored.
        if (action.equals("com.dorrezo.hermes.intent.action.GET_OOF_STARTED"))
        {
            return;
        }

        if (action.equals("com.dorrezo.hermes.intent.action.GET_OOF_DONE"))
        {
            // -1 is stored when OofState is absent.
            activity.oofState = intent.getIntExtra("OofState", -1);
            
            String startTime = intent.getStringExtra("OofStartTime");
            
            if (startTime != null)
            {
                try
                {
                    // The time is parsed with the activity's dateFormat and converted by
                    // ErrorMessages.convertDate. It is then pushed into both the date listener and
                    // the time listener, so both pickers start from it.
                    activity.startDate = activity.dateFormat.parse(startTime);
                    activity.startDate = ErrorMessages.convertDate(activity.startDate);
                    
                    activity.startDateListener.setDate(activity.startDate);
                    activity.startTimeListener.setDate(activity.startDate);
                }
                
                catch (ParseException x)
                {
                    // An unparsable time only prints the stack trace. The previous date and
                    // listeners stay as they were, and the remaining extras are still applied.
                    x.printStackTrace();
                }
            }
            
            String endTime = intent.getStringExtra("OofEndTime");
            
            if (endTime != null)
            {
                try
                {
                    activity.endDate = activity.dateFormat.parse(endTime);
                    activity.endDate = ErrorMessages.convertDate(activity.endDate);
                    
                    activity.endDateListener.setDate(activity.endDate);
                    activity.endTimeListener.setDate(activity.endDate);
                }
                
                catch (ParseException x)
                {
                    x.printStackTrace();
                }
            }
            
            // Absent flags read as false and absent texts as null.
            activity.oofEnabled = intent.getBooleanExtra("InternalUserMessageEnabled", false);
            activity.sendExternalKnown = intent.getBooleanExtra("ExternalKnownUserMessageEnabled", false);
            activity.sendExternalUnknown = intent.getBooleanExtra("ExternalUnknownUserMessageEnabled", false);
            activity.internalText = intent.getStringExtra("InternalUserReplyMessage");
            activity.externalText = intent.getStringExtra("ExternalKnownUserReplyMessage");
            activity.externalTextOrNull = intent.getStringExtra("ExternalUnknownUserReplyMessage");
            
            // The fields are filled before applyState so that it sees the new values. Any error
            // dialog comes after the state has been applied.
            activity.dismissProgress();
            activity.applyState();
            
            if (statusCode != 1)
            {
                activity.showDateError(statusCode);
            }
            return;
        }
        
        if (action.equals("com.dorrezo.hermes.intent.action.GET_OOF_FAILED"))
        {
            activity.dismissProgress();
            
            // A failure that follows a cancel request finishes the activity instead of showing an
            // error. The flag is reset so it does not carry over to a later request.
            if (activity.cancelRequested)
            {
                activity.cancelRequested = false;
                activity.finish();
            }
            
            else
            {
                activity.showDateError(statusCode);
            }
            return;
        }
        
        if (action.equals("com.dorrezo.hermes.intent.action.SET_OOF_STARTED"))
        {
            activity.showProgress(activity.getResources().getString(R.string.set_info));
            return;
        }

        if (action.equals("com.dorrezo.hermes.intent.action.SET_OOF_DONE"))
        {
            activity.dismissProgress();
            
            // Only status 1 finishes the activity; any other code keeps it open and shows the
            // error.
            if (statusCode != 1)
            {
                activity.showDateError(statusCode);
            }
            
            else
            {
                activity.finish();
            }
            return;
        }
        
        // unknown or SET_OOF_FAILED
        activity.dismissProgress();
        
        // Unlike a failed get, a failure after a cancel request only clears the flag here and
        // leaves the activity open.
        if (activity.cancelRequested)
        {
            activity.cancelRequested = false;
        }
        
        else
        {
            activity.showDateError(statusCode);
        }
    }
}
