/*
 * Asks the ActivityManager to restart this application's own package, named by the stored context.
 * Nothing here catches a failure.
 */
package com.dorrezo.hermes.engine;

import android.app.ActivityManager;
import android.content.Context;

class RestartPackageRunnable implements Runnable {
	final BasicFeatureIntentReceiver receiver;
	final Context context;

	RestartPackageRunnable(BasicFeatureIntentReceiver receiver, Context context){
		this.receiver = receiver;
		this.context = context;
	}

    @Override
    public void run() {
  	  ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
      activityManager.restartPackage(context.getPackageName());
    }
};
