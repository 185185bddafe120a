package com.dorrezo.hermes.ui.mail.sync.handlers;

import android.app.Activity;
import android.content.Intent;

/**
 * Super class for the classes that handle specific (logical)
 * groups of intents.
 *
 */
public abstract class SyncIntentHandler 
{
	private Activity activity;

	public SyncIntentHandler(Activity activity)
	{
		this.activity = activity; 
	}
	

	/* Handle the intent, return true if the intent was handled 
	 * otherwise false. */
	abstract public boolean handleIntent(Intent intent, String action);
	
	/* Drops the reference to the activity. */
	public void detach()
	{
		this.activity = null;
	}
	
	public Activity getActivity()
	{
		return this.activity;
	}
}
