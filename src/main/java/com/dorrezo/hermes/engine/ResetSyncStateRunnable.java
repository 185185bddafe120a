/*
 * Clears scheduled alarms by sending empty updates to EasCalendars.scheduleAlarmRemoveWithFlagUri
 * and then EasTasks.scheduleAlarmRemoveUri. Any exception is swallowed, so the runnable never
 * fails.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.Context;

import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.EasTasks;

class ResetSyncStateRunnable implements Runnable {
	final BasicFeatureIntentReceiver receiver;
	final Context context; 
	
	ResetSyncStateRunnable(BasicFeatureIntentReceiver receiver, Context context){
		this.receiver = receiver;
		this.context = context;
	}
	
    @Override
    public void run() {
        try{
        	ContentResolver resolver = context.getContentResolver();
      	  	// If the calendar update throws, this tasks update is skipped, because both share one
      	  	// try.
      	  	resolver.update(EasCalendars.scheduleAlarmRemoveWithFlagUri, null, null, null);
      	  	resolver.update(EasTasks.scheduleAlarmRemoveUri, null, null, null);
        }
        catch(Exception e){
      	  //ignore exception
        }
    }	
};
